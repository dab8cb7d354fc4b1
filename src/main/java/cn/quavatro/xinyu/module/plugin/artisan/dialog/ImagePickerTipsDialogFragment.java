/*
 * Shows a bottom sheet with a bold tip title and one button, and reports back through a Consumer
 * once the sheet goes away. show creates a fresh instance and passes it to showSafely. showSafely
 * stores the callback, commits a removal of this instance, then calls DialogFragment.show, and
 * switches to a plain add transaction if show throws. onDismiss calls the stored callback with
 * true when the sheet is dismissed, then clears it. Both the dismiss override and the button click
 * close the sheet with dismissAllowingStateLoss.
 */
package cn.quavatro.xinyu.module.plugin.artisan.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.quavatro.xinyu.R;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.lang.reflect.Field;

import app.manager.ServiceLocator;

import resource.ClickGuard;
import systembar.NavigationBarHeight;

import app.util.Consumer;

public class ImagePickerTipsDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Set by showSafely and cleared right after its call in onDismiss, so a second dismissal
     * reports nothing.
     */
    public Consumer callback;

    /**
     * With a null manager nothing is shown and the callback is never called. The fragment's tag is
     * the class name.
     */
    public static void show(FragmentManager manager, Consumer callback) {
        if (manager == null) {
            return;
        }

        new ImagePickerTipsDialogFragment().showSafely(manager, ImagePickerTipsDialogFragment.class.getName(), callback);
    }

    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        // While the click guard reports blocked, the click is ignored and the sheet stays open.
        if (ServiceLocator.get(ClickGuard.class).isBlocked()) {
            return;
        }

        dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before onCreateDialog, which builds the dialog with the style chosen here.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomSheetFragment);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // The navigation bar helper is applied to the window only from API 23 (M) and only when
        // the dialog has a window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = dialog.getWindow();
            if (window != null) {
                NavigationBarHeight guard = ServiceLocator.get(NavigationBarHeight.class);
                guard.apply(window, getResources().getColor(R.color.colorPrimaryItem));
            }
        }

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Missing arguments or saved state are replaced by empty bundles, so bindViews can treat
        // both as non-null.
        Bundle argument = getArguments() == null ? new Bundle() : getArguments();
        Bundle state = savedInstanceState == null ? new Bundle() : savedInstanceState;
        View view = inflater.inflate(R.layout.plugin_artisan_bottom_fragment_image_picker_tip, container, false);
        bindViews(view, argument, state);

        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The callback fires with true on any dismissal, not only after the button, and is nulled
        // so it runs at most once.
        super.onDismiss(dialog);

        if (callback != null) {
            callback.accept(true);
            callback = null;
        }
    }

    /**
     * Fake bold makes the paint draw the title bold, and clicks on the btn view go to onClick.
     */
    public void bindViews(View view, @NonNull Bundle argument, @NonNull Bundle state) {
        TextView titleView = view.findViewById(R.id.title);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setText(getString(R.string.string_artisan_face_image_picker_tip));
        view.findViewById(R.id.btn).setOnClickListener(this);
    }

    public void showSafely(@NonNull FragmentManager manager, @Nullable final String tag, Consumer callback) {

        // The callback is stored before any show attempt, so it is already in place when the
        // fallback path adds the fragment.
        this.callback = callback;
        try {
            //ignore remove error
            manager.beginTransaction().remove(this).commitAllowingStateLoss();
        } catch (Exception ignored) {
        }

        try {
            //ignore add error
            super.show(manager, tag);
        } catch (Exception ignored) {
            showFallback(manager, tag);
        }
    }

    /**
     * Used when DialogFragment.show throws. Each reflective write is tried separately, and a
     * missing or inaccessible field is only printed. The fragment is then added under the tag with
     * a state-loss commit either way.
     */
    public void showFallback(FragmentManager manager, String tag) {
        // mark the dialog as shown through reflection, then add it directly
        try {
            // mDismissed is set to false here and mShownByMe to true below, the values
            // DialogFragment.show itself sets before adding the fragment.
            Field field = DialogFragment.class.getDeclaredField("mDismissed");
            field.setAccessible(true);
            field.set(this, false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        try {
            Field field = DialogFragment.class.getDeclaredField("mShownByMe");
            field.setAccessible(true);
            field.set(this, true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }
}
