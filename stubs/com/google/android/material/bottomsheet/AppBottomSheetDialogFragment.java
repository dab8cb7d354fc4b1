// Stand-in for com.google.android.material.bottomsheet.AppBottomSheetDialogFragment, the app's base bottom sheet
// kept in Material's package: a BottomSheetDialogFragment as it is.
package com.google.android.material.bottomsheet;

public class AppBottomSheetDialogFragment extends BottomSheetDialogFragment {
}
