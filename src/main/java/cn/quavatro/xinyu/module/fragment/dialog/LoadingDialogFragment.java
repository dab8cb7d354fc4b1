/*
 * Shows a modal loading dialog with no title, using a fixed layout, that the user cannot dismiss.
 * onCreate makes the fragment non-cancelable, so the back key does nothing, and onCreateDialog
 * also ignores taps outside the window. The owner has to dismiss it in code.
 */
package cn.quavatro.xinyu.module.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.BaseDialogFragment;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.common.utils.ViewUtil;

public class LoadingDialogFragment extends BaseDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.TransparentDialogFragment);
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialog_loading, container, false);
    }

    @Override
    public void onDestroyView() {
        // Called before super while getView still returns the inflated layout.
        ViewUtil.unbindDrawables(getView());
        super.onDestroyView();
    }


}
