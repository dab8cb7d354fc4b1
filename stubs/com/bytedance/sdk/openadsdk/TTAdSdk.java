// Stand-in for the ByteDance (Pangle) ad SDK's com.bytedance.sdk.openadsdk.TTAdSdk (ads not rebuilt): the SDK never
// becomes ready; starting it reports failure, and its ad loader offers no ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {

    public static final int ERROR_NOT_AVAILABLE = 4000;

    private static final TTAdManager MANAGER = new TTAdManager();

    public interface Callback {
        void success();

        void fail(int code, String message);
    }

    public static void init(Context context, TTAdConfig config) {
    }

    public static void start(Callback callback) {
        if (callback != null) {
            callback.fail(ERROR_NOT_AVAILABLE, "广告服务不可用");
        }
    }

    public static boolean isSdkReady() {
        return false;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
