/*
 * Shows a rounded dialog offering three export sizes for a drawing, each derived from the width
 * and height passed in through the arguments Bundle. onCreateView builds one row per option,
 * restores the last choice saved in SettingsStore, and onClick switches rows, saves the choice
 * and, on submit, passes the chosen output width to the listener. The 4k and custom rows check
 * membership before they can be selected. showDialog and showWithManager find a FragmentManager,
 * attach the listener and arguments, then show the dialog under its class name.
 */
package cn.quavatro.xinyu.module.drawing.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.BaseDialogFragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import membership.MemberManager;

import app.drawable.RoundRectDrawable;

import app.settings.SettingsStore;

import cn.quavatro.core.BaseApplication;
import cn.quavatro.xinyu.R;

import app.manager.ServiceLocator;

import resource.ClickGuard;

import app.display.DisplayUtils;

import app.util.Consumer;

import app.toast.Alerts;

public class DrawingExportQualityDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Parent that the option rows are added to; updateSelection scans its children and does
     * nothing while it is still null.
     */
    public ViewGroup qualityContainer;
    /**
     * Receives the chosen width on submit; onDismiss clears it so the dialog stops holding the
     * caller's callback once closed.
     */
    public Consumer<Integer> qualityListener;
    /**
     * Holds an output width in pixels, not an option key; onCreateView overwrites it with the
     * width of whichever row starts selected.
     */
    public int selectedQuality = 1080;

    /**
     * onCreateView reads these "w" and "h" keys back, falling back to 1080 for either one that is
     * missing.
     */
    public static Bundle createArguments(int width, int height) {
        Bundle arguments = new Bundle();
        arguments.putInt("w", width);
        arguments.putInt("h", height);
        return arguments;
    }

    @Override
    public void onClick(View v) {
        // Option rows carry their key as the plain tag and their width under R.id.data, while
        // submit and cancel fall through to the last branch.
        final Object tag = v.getTag();
        if ("4k".equals(tag) || "custom".equals(tag)) {
            // If requireMember returns false, the click ends here and both the previous selection
            // and the saved setting stay as they were.
            if (!MemberManager.getInstance().requireMember(v.getContext(), true)) {
                return;
            }
            selectedQuality = (int) v.getTag(R.id.data);
            updateSelection(v);
            // Saving the key makes the next opening of the dialog preselect the same row.
            SettingsStore.getInstance().putString("drawing_export_quality_type", "" + tag);
        } else if ("1080p".equals(tag)) {
            selectedQuality = (int) v.getTag(R.id.data);
            updateSelection(v);
            SettingsStore.getInstance().putString("drawing_export_quality_type", "1080p");
        } else {
            // Submit and cancel both dismiss the dialog, but only submit reports the width, and
            // only when a listener is set.
            if (qualityListener != null && v.getId() == R.id.submit) {
                qualityListener.accept(selectedQuality);
            }
            this.dismissAllowingStateLoss();
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.TransparentDialogFragment);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.drawing_fragment_dialog_export_quality, container, false);
        view.setBackground(new RoundRectDrawable(DisplayUtils.dpToPx(12), getResources().getColor(R.color.colorPrimary)));
        Bundle arguments = this.getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }


        // Last saved option key, "1080p" when nothing has been stored yet.
        final String quality = SettingsStore.getInstance().getString("drawing_export_quality_type", "1080p");
        final int w = arguments.getInt("w", 1080);
        final int h = arguments.getInt("h", 1080);


        qualityContainer = view.findViewById(R.id.container);

        // Example: a 2000x1000 source gives a scale of 1080/1000 = 1.08, so the row reads
        // 2160x1080 and selectedQuality becomes 2160.
        float percentage = calculateScale(w, h, 1080);
        selectedQuality = (int) (percentage * w);
        View item = createQualityItem(inflater, qualityContainer, "1080p", String.format(getString(R.string.string_quality_1080p), (int) (percentage * w), (int) (percentage * h)), R.drawable.ic_quality_1080p, false);
        // The 1080p row starts selected; the two checks below move the selection if the saved key
        // is "4k" or "custom".
        item.setSelected(true);
        item.setTag(R.id.data, selectedQuality);

        // For the same 2000x1000 source, 2160/1000 = 2.16 gives 4320x2160, and the int casts
        // truncate any fraction.
        percentage = calculateScale(w, h, 2160);
        int nw = (int) (percentage * w);
        item = createQualityItem(inflater, qualityContainer, "4k", String.format(getString(R.string.string_quality_4k), nw, (int) (percentage * h)), R.drawable.ic_quality_4k, true);
        item.setTag(R.id.data, nw);
        if ("4k".equals(quality)) {
            selectedQuality = nw;
            updateSelection(item);
        }

        // The custom row keeps the source size unscaled, so its stored width is w itself.
        item = createQualityItem(inflater, qualityContainer, "custom", String.format(getString(R.string.string_quality_custom), w, h), R.drawable.ic_quality_custom, true);
        item.setTag(R.id.data, w);
        if ("custom".equals(quality)) {
            selectedQuality = w;
            updateSelection(item);
        }

        // Only the two buttons are wired up here; each option row gets its click listener inside
        // createQualityItem.
        for (int id : new int[]{
                R.id.submit, R.id.cancel,
        }) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        ServiceLocator.get(ClickGuard.class).release(getView());
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        qualityListener = null;
        super.onDismiss(dialog);
    }

    /**
     * 以较短的边缩放到 size 为基准，计算缩放比例
     */
    public final float calculateScale(int w, int h, int size) {
        // When both sides are equal, the else branch divides by w. Example: a 720x1280 portrait at
        // size 1080 gives 1080/720 = 1.5, which becomes 1080x1920.
        if (w > h) {
            return (size * 1.0f) / h;
        } else {
            return (size * 1.0f) / w;
        }
    }

    public View createQualityItem(LayoutInflater inflater, ViewGroup parent, String key, CharSequence title, @DrawableRes int icon, boolean limited) {
        // Each row is appended to parent, tagged with its key, and shows the vip badge only when
        // limited is true.
        final View item = inflater.inflate(R.layout.item_export_param, parent, false);
        ((TextView) item.findViewById(R.id.text)).setText(title);
        ((ImageView) item.findViewById(R.id.mark)).setImageResource(icon);
        parent.addView(item);
        item.setTag(key);
        item.findViewById(R.id.vip).setVisibility(limited ? View.VISIBLE : View.GONE);
        item.setOnClickListener(this);
        return item;
    }

    /**
     * Leaves exactly the child equal to v selected and deselects every other child of the
     * container.
     */
    public void updateSelection(View v) {
        if (qualityContainer != null) {
            int count = qualityContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = qualityContainer.getChildAt(i);
                view.setSelected(view.equals(v));
            }
        }
    }

    public void setQualityListener(Consumer<Integer> qualityListener) {
        this.qualityListener = qualityListener;
    }

    /**
     * Uses the context's manager when it is a FragmentActivity, otherwise the top tracked
     * activity's manager; if neither exists, it shows an error alert and no dialog.
     */
    public void showDialog(Context context, int width, int height, Consumer<Integer> listener) {
        FragmentManager fragmentManager = null;
        if (context instanceof FragmentActivity) {
            fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        }
        if (fragmentManager == null && BaseApplication.getInstance() != null) {
            final Activity activity = BaseApplication.getInstance().getLauncher().getActivityTracker().getTopActivity();
            if (activity != null && activity instanceof FragmentActivity) {
                fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
            }
        }
        if (fragmentManager == null) {
            Alerts.showErrorRes(null, R.string.string_status_title_load_web_error, 0);
        } else {
            showWithManager(fragmentManager, width, height, listener);
        }
    }

    /**
     * The listener and arguments are set before showing so that onCreateView can read them. The
     * instance is removed first so it can be added again under the same tag, and exceptions from
     * either step are silently dropped.
     */
    public void showWithManager(FragmentManager fragmentManager, int width, int height, Consumer<Integer> listener) {
        setQualityListener(listener);
        setArguments(createArguments(width, height));
        try {
            fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
        } catch (Exception e) {
            // ignore
        }
        try {
            super.show(fragmentManager, DrawingExportQualityDialogFragment.class.getName());
        } catch (Exception e) {
        }
    }
}
