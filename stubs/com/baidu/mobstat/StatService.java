/* Stand-in for Baidu mobile statistics (com.baidu.mobstat): page and session events are not sent anywhere. */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
    private static boolean debug;

    public static void start(Context context) {
    }

    public static void setDebugOn(boolean on) {
        debug = on;
    }

    public static void setOn(Context context, int flags) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(Context context, String page) {
    }

    public static void onPageEnd(Context context, String page) {
    }
}
