/*
 * Shows up to three pictures of a media-server feed item side by side, each in a square view
 * (ratio 1) made and loaded by the app's resource cache.
 */
package holder;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import ads.AdListener;
import app.image2.ImageLoader;
import cn.quavatro.core.BaseApplication;
import cn.quavatro.core.bean.common.ImageBean;
import cn.quavatro.core.component.media.ed.bean.NativeMediaBean;

/**
 * A feed item with up to three square pictures side by side.
 */
public class GroupFeedHolder extends FeedViewHolder {

    public GroupFeedHolder(LayoutInflater inflater, int layoutId, ViewGroup container, AdListener listener) {
        super(inflater, layoutId, container, listener);
    }

    @Override
    public void loadImage(Context context, NativeMediaBean item) {
        List<ImageBean> images = item.getImages();
        ImageLoader loader = BaseApplication.getInstance().getResourceCache();
        // This holder clears the container itself, and only after these checks pass, so an item
        // without images leaves the earlier pictures in place.
        if (imageContainer == null || images == null || images.isEmpty() || loader == null) {
            return;
        }
        imageContainer.removeAllViews();
        int count = Math.min(3, images.size());
        for (int i = 0; i < count; i++) {
            ImageView view = loader.createViewWithScale(imageContainer, -1, -1, 1f, -1, ImageView.ScaleType.CENTER_CROP);
            loader.loadUriWithRatio(view, Uri.parse(images.get(i).getUrl()), 1f, false);
            // Width 0 with weight 1 splits the row evenly, so two images take half each and three
            // take a third each; -2 is WRAP_CONTENT for the height.
            imageContainer.addView(view, new LinearLayout.LayoutParams(0, -2, 1f));
        }
    }
}
