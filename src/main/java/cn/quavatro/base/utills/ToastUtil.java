/*
 * Shows toasts with the context from ContextHolder.getContext(), so callers need no context of
 * their own.
 */
package cn.quavatro.base.utills;

import android.widget.Toast;

import cn.quavatro.base.ContextHolder;

public class ToastUtil {

    /**
     * 显示短Toast信息
     * @param msg
     */
    public static void s(String msg) {
        s(msg, Toast.LENGTH_SHORT);
    }

    public static void s(String msg, int length) {
        // Appending "" turns a null msg into the text "null".
        Toast.makeText(ContextHolder.getContext(), msg + "", length).show();
    }
}
