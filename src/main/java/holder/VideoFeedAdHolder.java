/*
 * Puts the view the SDK supplies for the ad, rather than pictures, into the pictures container at
 * full width.
 */
package holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTNativeAd;

import ads.MediaListener;

/**
 * A ByteDance feed ad that plays a video: the SDK's video view fills the pictures container.
 */
public class VideoFeedAdHolder extends FeedAdHolder {

    public VideoFeedAdHolder(LayoutInflater inflater, int layoutId, ViewGroup container, MediaListener listener) {
        super(inflater, layoutId, container, listener);
    }

    @Override
    public void bindMedia(Context context, TTNativeAd ad) {
        View video = ad.getAdView();
        if (video == null) {
            return;
        }
        // A view can have only one parent, so it is detached from any earlier container first;
        // otherwise addView would throw.
        if (video.getParent() instanceof ViewGroup) {
            ((ViewGroup) video.getParent()).removeView(video);
        }
        imageContainer.addView(video, -1, -2);
    }
}
