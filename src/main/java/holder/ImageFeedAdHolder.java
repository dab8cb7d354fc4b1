/*
 * Fills the pictures container of a ByteDance feed ad with only its first image, in one view at a
 * 16:9 ratio made and loaded by the app's resource cache.
 */
package holder;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.List;

import ads.MediaListener;
import app.image2.ImageLoader;
import cn.quavatro.core.BaseApplication;

/**
 * A ByteDance feed ad with one picture (16:9).
 */
public class ImageFeedAdHolder extends FeedAdHolder {

    public ImageFeedAdHolder(LayoutInflater inflater, int layoutId, ViewGroup container, MediaListener listener) {
        super(inflater, layoutId, container, listener);
    }

    @Override
    public void bindMedia(Context context, TTNativeAd ad) {
        List<TTImage> images = ad.getImageList();
        ImageLoader loader = BaseApplication.getInstance().getResourceCache();
        // Without images or a loader, the container stays empty, since bindData already cleared
        // it.
        if (images == null || images.isEmpty() || loader == null) {
            return;
        }
        ImageView image = loader.createViewWithScale(imageContainer, -1, -1, 16f / 9f, -1, ImageView.ScaleType.CENTER_CROP);
        loader.loadUriWithRatio(image, Uri.parse(images.get(0).getImageUrl()), 16f / 9f, false);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so the picture spans the
        // container.
        imageContainer.addView(image, -1, -2);
    }
}
