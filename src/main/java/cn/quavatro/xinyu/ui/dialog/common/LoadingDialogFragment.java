/*
 * Non-cancelable loading dialog with no title. onCreate sets the transparent style and disables
 * cancel, onCreateDialog also blocks outside touches, and onCreateView only inflates the loading
 * layout. dismiss is redirected to dismissAllowingStateLoss, so callers can hide it even after
 * state was saved. It extends the androidx.fragment.app BaseDialogFragment directly.
 */
package cn.quavatro.xinyu.ui.dialog.common;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.BaseDialogFragment;
import androidx.fragment.app.FragmentManager;

import cn.quavatro.xinyu.R;

import app.manager.ServiceLocator;

import resource.ClickGuard;

/**
 * 通用的Loading等待DialogFragment。
 */
public class LoadingDialogFragment extends androidx.fragment.app.BaseDialogFragment {

    @Override
    public void dismiss() {
        // A plain dismiss after onSaveInstanceState would throw; allowing state loss lets the
        // spinner close at any time.
        super.dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BaseDialogFragment.STYLE_NORMAL, R.style.TransparentDialogFragment);
        // With this set, the back key does not close the dialog; only code can dismiss it.
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialog_loading, container, false);
    }

    @Override
    public void onDestroyView() {
        // Released before super.onDestroyView so getView() still returns the view.
        ServiceLocator.get(ClickGuard.class).release(getView());
        super.onDestroyView();
    }


    public void showDialog(FragmentManager manager) {
        // A fixed class-name tag, so the current instance can be looked up by tag to hide it
        // later.
        show(manager, LoadingDialogFragment.class.getName());
    }
}
