package cn.quavatro.base.core.log;

import android.util.Log;

/**
 * Logging of the base framework: one message a call, under one tag, at the level the method
 * names.
 */
public class ELog {

    public static final String TAG = "ELog";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
