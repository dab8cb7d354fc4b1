/*
 * Base bottom sheet whose subclasses supply the layout through getLayoutId and fill it in through
 * bindContent. onCreateDialog tints the navigation bar on API 23 and above, then calls the
 * configureDialog hook. onCreateView calls applyCancelable, inflates the layout and hands
 * bindContent non-null argument and state bundles. show does nothing once the manager has saved
 * its state, which avoids the exception that DialogFragment.show throws after state is saved.
 */
package cn.quavatro.xinyu.module.drawing.dialog;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.widget.bottomsheet.ProxyBottomSheetDialogFragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.manager.ServiceLocator;

import resource.ClickGuard;
import systembar.NavigationBarHeight;

/**
 * 抽屉底部控制器
 */
public abstract class MenuBottomSheetDialogFragment extends ProxyBottomSheetDialogFragment implements View.OnClickListener {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomSheetFragment);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast relies on the parent class creating a BottomSheetDialog.
        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && dialog.getWindow() != null) {
            ServiceLocator.get(NavigationBarHeight.class).apply(dialog.getWindow(), getPrimaryColor());
        }
        configureDialog(dialog);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        applyCancelable();
        // Missing arguments or saved state become empty Bundles, so bindContent never receives
        // null.
        final Bundle arguments = this.getArguments() == null ? new Bundle() : this.getArguments();
        final Bundle instance = savedInstanceState == null ? new Bundle() : savedInstanceState;
        final View root = inflater.inflate(getLayoutId(), container, false);
        bindContent(root, arguments, instance);
        return root;
    }

    @Override
    public void onDestroyView() {
        ServiceLocator.get(ClickGuard.class).release(getView());
        super.onDestroyView();
    }

    /**
     * Subclasses may override this to add further conditions on top of the saved-state check.
     */
    public boolean canShow(FragmentManager manager) {
        return !manager.isStateSaved();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if (!canShow(manager)) {
            return;
        }
        super.show(manager, tag);
    }

    public int getPrimaryColor() {
        return getResources().getColor(R.color.colorPrimary);
    }

    public void applyCancelable() {
        this.setCancelable(true);
    }

    /**
     * Because applyCancelable keeps the dialog cancelable, the back key still closes it while taps
     * outside do not.
     */
    public void configureDialog(BottomSheetDialog dialog) {
        // 关闭消失动画，并禁止点击外部关闭
        dialog.setDismissWithAnimation(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    public abstract int getLayoutId();

    /**
     * Called from onCreateView with the freshly inflated root, before the view is returned.
     */
    public abstract void bindContent(View root, Bundle arguments, Bundle instance);
}
