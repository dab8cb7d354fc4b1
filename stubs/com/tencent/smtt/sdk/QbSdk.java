// Stand-in for the Tencent X5 com.tencent.smtt.sdk.QbSdk. There is no X5 core to fetch or start: the stand-in
// WebView runs on Android's own web view, so initialising reports at once that the system core is in use.
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {

    public interface PreInitCallback {
        void onCoreInitFinished();

        /**
         * isX5Core is false: pages run on the system web view.
         */
        void onViewInitFinished(boolean isX5Core);
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }
}
