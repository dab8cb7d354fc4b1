/*
 * Generic confirm dialog driven by up to four string resource ids in its arguments: title,
 * content, submit and cancel. createArguments stores only non-zero ids. onCreateView reads them
 * back with defaults, and bindText hides any view whose id resolves to 0 or -1, so an absent title
 * or content disappears while the buttons fall back to confirm and cancel strings. A button click
 * sets clicked, reports the view id to clickListener and dismisses. onDismiss reports
 * BUTTON_POSITIVE only when dismissal came without a click. WeakClickListener routes ids to
 * submit, cancel or other callbacks while holding its target weakly.
 */
package cn.quavatro.xinyu.ui.dialog.common;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.BaseDialogFragment;
import androidx.fragment.app.FragmentManager;

import cn.quavatro.xinyu.R;

import app.drawable.RoundRectDrawable;

import java.lang.ref.WeakReference;

import app.manager.ServiceLocator;

import resource.ClickGuard;

import app.display.DisplayUtils;

/**
 * 通用的确认Dialog。
 */
public class ConfirmDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Reset on each onCreateView; lets onDismiss tell a button dismissal from any other.
     */
    public boolean clicked = false;

    @Override
    public void onClick(View v) {
        clicked = true;
        if (clickListener != null) {
            // The which value is the view id, R.id.submit or R.id.cancel, not a DialogInterface
            // button constant.
            clickListener.onClick(getDialog(), v.getId());
        }
        dismissAllowingStateLoss();
    }

    public static Bundle createArguments(@StringRes int title,
                                         @StringRes int content,
                                         @StringRes int submit,
                                         @StringRes int cancel) {
        Bundle bundle = new Bundle();
        // Zero means omitted; a missing key later reads back as the default in onCreateView.
        if (title != 0) {
            bundle.putInt("title", title);
        }
        if (content != 0) {
            bundle.putInt("content", content);
        }
        if (submit != 0) {
            bundle.putInt("submit", submit);
        }
        if (cancel != 0) {
            bundle.putInt("cancel", cancel);
        }
        return bundle;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BaseDialogFragment.STYLE_NORMAL, R.style.TransparentDialogFragment);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_confirm, container, false);
        view.setBackground(new RoundRectDrawable(DisplayUtils.dp(12.0F), getResources().getColor(R.color.colorPrimary)));
        // Reset so a recreated view starts with no recorded click.
        clicked = false;
        Bundle arguments = getArguments() == null ? new Bundle() : getArguments();
        // Title and content default to -1, which hides them; submit and cancel default to real
        // strings and stay visible.
        bindText(view, R.id.title, arguments.getInt("title", -1), null);
        bindText(view, R.id.content, arguments.getInt("content", -1), null);
        bindText(view, R.id.submit, arguments.getInt("submit", R.string.string_confirm), this);
        bindText(view, R.id.cancel, arguments.getInt("cancel", R.string.string_cancel), this);
        return view;
    }

    private void bindText(View view, int id, @StringRes int stringRes, View.OnClickListener listener) {
        TextView textView = view.findViewById(id);
        // Both 0 and -1 mean hide. Example: no "title" key gives -1, so the title view is set to
        // GONE.
        if (stringRes != 0 && stringRes != -1) {
            textView.setText(stringRes);
            if (listener != null) {
                // The listener argument only decides whether a click handler is set; the handler
                // registered is always this fragment's onClick.
                textView.setOnClickListener(this);
            }
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        ServiceLocator.get(ClickGuard.class).release(getView());
        super.onDestroyView();
        // Cleared after super.onDestroyView so the listener is dropped together with the view.
        clickListener = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Example: a back press or outside tap dismisses with clicked false, so the listener
        // receives BUTTON_POSITIVE.
        if (clickListener != null && !clicked) {
            clickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        }
        // Cleared so the listener is not invoked again by a later dismissal.
        clickListener = null;
        super.onDismiss(dialog);
    }


    public DialogInterface.OnClickListener clickListener;

    /**
     * Held only in a field, not in the arguments, so a fragment recreated by the system has no
     * listener.
     */
    public void setOnClickListener(DialogInterface.OnClickListener listener) {
        clickListener = listener;
    }

    public void showWithListener(FragmentManager manager,
                                 @StringRes int title,
                                 @StringRes int content,
                                 @StringRes int submit,
                                 @StringRes int cancel,
                                 DialogInterface.OnClickListener listener) {
        setOnClickListener(listener);
        setArguments(createArguments(title, content, submit, cancel));
        // The tag appends getId() to the class name.
        show(manager, ConfirmDialogFragment.class.getName() + getId());
    }


    public static class WeakClickListener<T> implements DialogInterface.OnClickListener {

        /**
         * Null when built with a null target; onClick then returns at once.
         */
        public final WeakReference<T> ref;

        public WeakClickListener(T target) {
            this.ref = target == null ? null : new WeakReference<>(target);
        }

        public void onSubmit(Dialog dialog, T target) {
        }

        public void onCancel(Dialog dialog, T target) {
        }

        public void onOther(Dialog dialog, T target) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // A target that has been garbage collected leaves nothing to call, so the click is
            // dropped.
            T target = ref == null ? null : ref.get();
            if (target == null) {
                return;
            }
            // Any DialogInterface that is not a Dialog is passed on as null.
            Dialog d = dialog == null || !(dialog instanceof Dialog) ? null : (Dialog) dialog;
            // Matched against view ids because the fragment passes v.getId(); BUTTON_POSITIVE from
            // onDismiss falls through to onOther.
            if (which == R.id.submit) {
                onSubmit(d, target);
            } else if (which == R.id.cancel) {
                onCancel(d, target);
            } else {
                onOther(d, target);
            }
            // Clearing after the first dispatch makes the listener one-shot: later calls find no
            // target.
            if (ref != null) {
                ref.clear();
            }
        }
    }
}
