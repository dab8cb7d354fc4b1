/*
 * Shows the first picture of a media-server feed item as one full-width view at a 16:9 ratio; any
 * further images are ignored.
 */
package holder;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import ads.AdListener;
import app.image2.ImageLoader;
import cn.quavatro.core.BaseApplication;
import cn.quavatro.core.bean.common.ImageBean;
import cn.quavatro.core.component.media.ed.bean.NativeMediaBean;

/**
 * A feed item with one large picture (16:9).
 */
public class ImageFeedHolder extends FeedViewHolder {

    public ImageFeedHolder(LayoutInflater inflater, int layoutId, ViewGroup container, AdListener listener) {
        super(inflater, layoutId, container, listener);
    }

    @Override
    public void loadImage(Context context, NativeMediaBean item) {
        List<ImageBean> images = item.getImages();
        ImageLoader loader = BaseApplication.getInstance().getResourceCache();
        // The container is cleared only after these checks pass, so an item without images keeps
        // whatever the container showed before.
        if (imageContainer == null || images == null || images.isEmpty() || loader == null) {
            return;
        }
        imageContainer.removeAllViews();
        ImageView view = loader.createViewWithScale(imageContainer, -1, -1, 16f / 9f, -1, ImageView.ScaleType.CENTER_CROP);
        loader.loadUriWithRatio(view, Uri.parse(images.get(0).getUrl()), 16f / 9f, false);
        // MATCH_PARENT width and WRAP_CONTENT height let the single view span the container.
        imageContainer.addView(view, -1, -2);
    }
}
