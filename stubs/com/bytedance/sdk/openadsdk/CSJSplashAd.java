// Stand-in for the ByteDance (Pangle) ad SDK's com.bytedance.sdk.openadsdk.CSJSplashAd (ads not rebuilt): a loaded
// splash ad; the stand-in SDK never loads one.
package com.bytedance.sdk.openadsdk;

import android.view.ViewGroup;

public interface CSJSplashAd {

    interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    void setSplashAdListener(SplashAdListener listener);

    void showSplashView(ViewGroup container);

    void hideSkipButton();

    /**
     * 4 is an app download.
     */
    int getInteractionType();
}
