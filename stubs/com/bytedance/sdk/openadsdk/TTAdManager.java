// Stand-in for the ByteDance (Pangle) ad SDK's com.bytedance.sdk.openadsdk.TTAdManager (ads not rebuilt): makes ad
// loaders that find no ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    /**
     * The error an ad request ends with when there is no ad to fill it.
     */
    public static final int ERROR_NO_FILL = 20001;

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative() {
            @Override
            public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
                listener.onError(ERROR_NO_FILL, "暂无广告");
            }

            @Override
            public void loadSplashAd(AdSlot slot, CSJSplashAdListener listener, int timeout) {
                listener.onSplashLoadFail(new CSJAdError(ERROR_NO_FILL, "暂无广告"));
            }

            @Override
            public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
                listener.onError(ERROR_NO_FILL, "暂无广告");
            }
        };
    }
}
