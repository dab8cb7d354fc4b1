// Stand-in for the Oppo (Heytap) push SDK's com.heytap.msp.push.HeytapPushManager (push not rebuilt): this device has
// no Heytap push service, so push is unsupported and registering fails.
package com.heytap.msp.push;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;

public class HeytapPushManager {

    private static ICallBackResultService pushCallback;

    public static void init(Context context, boolean debug) {
    }

    public static boolean isSupportPush(Context context) {
        return false;
    }

    public static void requestNotificationPermission() {
    }

    /**
     * Reports a failed registration with no register id.
     */
    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        pushCallback = callback;
        if (callback != null) {
            callback.onRegister(-1, null, context.getPackageName(), null);
        }
    }

    public static void setPushCallback(ICallBackResultService callback) {
        pushCallback = callback;
    }
}
