/*
 * Shows or hides the soft keyboard for an EditText and ignores a null view.
 */
package cn.quavatro.xinyu.common.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class InputMethodManagerUtil {

    public static void showSoftInput(EditText edittext){
        if(edittext==null)
            return;
        // Focus comes first because the input method is shown for the focused view.
        edittext.requestFocus();
        InputMethodManager imm = (InputMethodManager)edittext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edittext, 0);
    }

    public static void hideSoftInput(EditText edittext){
        if(edittext==null)
            return;
        InputMethodManager imm = (InputMethodManager)edittext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
        imm.hideSoftInputFromWindow(edittext.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }


}
