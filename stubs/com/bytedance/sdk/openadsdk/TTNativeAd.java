// Stand-in for the ByteDance (Pangle) ad SDK's com.bytedance.sdk.openadsdk.TTNativeAd (ads not rebuilt): a loaded
// native ad; the stand-in SDK never loads one.
package com.bytedance.sdk.openadsdk;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public interface TTNativeAd {

    interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }

    /**
     * 2 small, 3 large, 4 group, 5 video, 16 vertical picture.
     */
    int getImageMode();

    /**
     * 4 is an app download.
     */
    int getInteractionType();

    String getTitle();

    String getDescription();

    String getButtonText();

    List<TTImage> getImageList();

    /**
     * The video view of a video ad.
     */
    View getAdView();

    void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews, AdInteractionListener listener);
}
