/*
 * Gives the fragment a ProxyBottomSheetDialog in its theme, so listeners set on its dialog are
 * wrapped.
 */
package cn.quavatro.xinyu.module.widget.bottomsheet;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class ProxyBottomSheetDialogFragment extends BottomSheetDialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without a context the proxy dialog can't be built, so the standard dialog is returned.
        if(getContext() == null){
            return super.onCreateDialog(savedInstanceState);
        }
        return new ProxyBottomSheetDialog(getContext(), getTheme());
    }
}
