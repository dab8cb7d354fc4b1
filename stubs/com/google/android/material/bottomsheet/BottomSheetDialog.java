// Stand-in for Material's com.google.android.material.bottomsheet.BottomSheetDialog: a dialog whose content sits
// as a full-width sheet at the bottom of the screen.
package com.google.android.material.bottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

public class BottomSheetDialog extends Dialog {

    private FrameLayout sheet;
    private boolean dismissWithAnimation;

    public BottomSheetDialog(Context context) {
        this(context, 0);
    }

    public BottomSheetDialog(Context context, int theme) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public BottomSheetDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void setContentView(View view) {
        sheet = new FrameLayout(getContext());
        sheet.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        super.setContentView(sheet);
    }

    @Override
    public void setContentView(int layoutResId) {
        setContentView(getLayoutInflater().inflate(layoutResId, null));
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    /**
     * When on, cancelling slides the sheet down before the dialog closes.
     */
    public void setDismissWithAnimation(boolean dismissWithAnimation) {
        this.dismissWithAnimation = dismissWithAnimation;
    }

    public boolean getDismissWithAnimation() {
        return dismissWithAnimation;
    }

    @Override
    public void cancel() {
        if (!dismissWithAnimation || !slideOut(super::cancel)) {
            super.cancel();
        }
    }

    /**
     * Slides a laid-out sheet below the screen, then runs the action; false when there is no sheet
     * to slide.
     */
    boolean slideOut(Runnable after) {
        if (sheet == null || !isShowing() || sheet.getHeight() == 0) {
            return false;
        }
        sheet.animate().translationY(sheet.getHeight()).withEndAction(after).start();
        return true;
    }
}
