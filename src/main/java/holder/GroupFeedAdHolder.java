/*
 * Fills the pictures container of a ByteDance feed ad with at most its first three images, each in
 * a view made and loaded by the app's resource cache at ratio 1.52.
 */
package holder;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.List;

import ads.MediaListener;
import app.image2.ImageLoader;
import cn.quavatro.core.BaseApplication;

/**
 * A ByteDance feed ad with up to three pictures side by side.
 */
public class GroupFeedAdHolder extends FeedAdHolder {

    public GroupFeedAdHolder(LayoutInflater inflater, int layoutId, ViewGroup container, MediaListener listener) {
        super(inflater, layoutId, container, listener);
    }

    @Override
    public void bindMedia(Context context, TTNativeAd ad) {
        List<TTImage> images = ad.getImageList();
        ImageLoader loader = BaseApplication.getInstance().getResourceCache();
        if (images == null || loader == null) {
            return;
        }
        // Five images give three views, two give two, and an empty list gives none, which leaves
        // the container as bindData cleared it.
        int count = Math.min(3, images.size());
        for (int i = 0; i < count; i++) {
            ImageView image = loader.createViewWithScale(imageContainer, -1, -1, 1.52f, -1, ImageView.ScaleType.CENTER_CROP);
            loader.loadUriWithRatio(image, Uri.parse(images.get(i).getImageUrl()), 1.52f, false);
            // Width 0 with weight 1 gives each view an equal share of the row, so three views take
            // a third each; -2 is WRAP_CONTENT.
            imageContainer.addView(image, new LinearLayout.LayoutParams(0, -2, 1f));
        }
    }
}
