// Stand-in for Material's com.google.android.material.bottomsheet.BottomSheetDialogFragment: a dialog fragment
// shown in a BottomSheetDialog.
package com.google.android.material.bottomsheet;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class BottomSheetDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new BottomSheetDialog(requireContext(), getTheme());
    }

    @Override
    public void dismiss() {
        if (!slideOut(super::dismiss)) {
            super.dismiss();
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        if (!slideOut(super::dismissAllowingStateLoss)) {
            super.dismissAllowingStateLoss();
        }
    }

    /**
     * Plays the sheet's hide animation first when its dialog asks for it.
     */
    private boolean slideOut(Runnable dismiss) {
        Dialog dialog = getDialog();
        return dialog instanceof BottomSheetDialog
                && ((BottomSheetDialog) dialog).getDismissWithAnimation()
                && ((BottomSheetDialog) dialog).slideOut(dismiss);
    }
}
