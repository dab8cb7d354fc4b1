/*
 * Shows pages only for the Image entries of a media list, each drawn through an ImageHolder taken
 * from the application's resource cache. The constructor filters the list, onCreateHolder builds a
 * holder around a view that ImageHolder creates, and onBindHolder asks that same ImageHolder to
 * bind the entity's parsed URI. The adapter also serves as an ImageLoaderHost, returning the
 * loader ImageLoaderProvider gives for it.
 */
package cn.quavatro.mediapicker.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cn.quavatro.core.BaseApplication;
import cn.quavatro.core.widget.adapter.viewpager.CachePagerAdapter;

import java.util.List;

import app.model.media.Image;
import app.model.media.MediaEntity;

import app.image2.ImageHolder;
import app.image2.ImageLoader;
import app.image2.ImageLoaderHost;
import app.image2.ImageLoaderProvider;

public class ImagePreviewAdapter extends CachePagerAdapter<Image, ImagePreviewAdapter.ImagePreviewHolder> implements ImageLoaderHost {
    public ImagePreviewAdapter(List<MediaEntity> list) {
        super();
        // A null or empty list leaves no pages, and anything that is not an Image is dropped, so
        // pages are numbered among images only: [video, image, image] gives two pages.
        if (list != null && list.size() > 0) {
            for (MediaEntity it : list) {
                if (it != null && it instanceof Image) {
                    getItems().add((Image) it);
                }
            }
        }
    }

    @Override
    public void onBindHolder(ImagePreviewHolder holder, Image data, int realPosition) {
        // A null or empty URI binds nothing.
        if (!TextUtils.isEmpty(data.getUri())) {
            // The last argument is true when the MIME text contains "gif", for example
            // "image/gif".
            holder.viewFactory.bindImage(Uri.parse(data.getUri()), -1, -1, data.getMime().contains("gif"));
        }
    }

    @Override
    public ImagePreviewHolder onCreateHolder(LayoutInflater inflater, ViewGroup container,String viewType) {
        return new ImagePreviewHolder(BaseApplication.getInstance().getResourceCache().getHolder(),container);
    }

    @Override
    public ImageLoader getImageLoader() {
        return ImageLoaderProvider.getLoader(this);
    }

    public static class ImagePreviewHolder extends CachePagerAdapter.Holder {
        public ImageHolder viewFactory;

        public ImagePreviewHolder(ImageHolder loader, ViewGroup parent) {
            // When the cache yields no ImageHolder, the base holder gets a null view and
            // viewFactory stays null.
            super(loader==null?null:loader.obtainViewWithSize(parent,-1,-1));
            viewFactory = loader;
        }
    }
}
