/*
 * Supplies image pages for a looping banner pager. Each new holder inflates the banner item layout
 * and adds a placeholder image view built by this adapter's image loader. Binding stores the
 * item's URL on that image view, then loads the item's icon at the shared aspect ratio.
 */
package cn.quavatro.core.widget.loopview.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.quavatro.core.BaseApplication;
import cn.quavatro.core.R;
import cn.quavatro.base.bean.banner.BannerItemBean;
import cn.quavatro.core.widget.adapter.viewpager.CachePagerAdapter;

import app.router.UrlRouter;
import app.display.DisplayUtils;
import app.image2.ImageLoader;
import app.image2.ImageLoaderHost;
import app.image2.ImageLoaderProvider;

public class BannerPagerAdapter extends LoopPagerAdapter<BannerItemBean, BannerPagerAdapter.BannerViewHolder> implements ImageLoaderHost {
    /**
     * Passed both to placeholder creation and to each image load, so both use the same ratio.
     */
    public float aspectRatio = 2.1f;
    /**
     * Set once at construction, 8dp converted to pixels, and used only when creating placeholders.
     */
    public int spacing = DisplayUtils.dpToPx(8.0f);

    @Override
    public ImageLoader getImageLoader() {
        return ImageLoaderProvider.getLoader(this);
    }

    @Override
    public void bindItem(BannerViewHolder holder, BannerItemBean item, int position) {
        // Set on every bind, before the load starts, so a click routes to the URL of the item last
        // bound to this holder.
        holder.imageView.setTag(R.id.url, item.getUrl());
        BaseApplication.getInstance().getResourceCache().loadUriWithRatio(
                holder.imageView,
                item.getIconUri(),
                aspectRatio,
                item.isGif()
        );
    }

    @Override
    public BannerViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup container, String viewType) {
        // The image view comes from the loader rather than the inflated layout; the holder's
        // constructor attaches it.
        ImageView view = getImageLoader().createViewWithPlaceholder(container,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, aspectRatio, spacing);

        return new BannerViewHolder((ViewGroup) inflater.inflate(R.layout.view_pager_banner_item, container, false), view);
    }

    public static class BannerViewHolder extends CachePagerAdapter.ViewHolder {
        public ImageView imageView;

        public BannerViewHolder(ViewGroup itemView, ImageView imageView) {
            super(itemView);
            this.imageView = imageView;
            // Clicks open the URL stored in the view's R.id.url tag
            imageView.setOnClickListener(UrlRouter.getInstance());
            // MATCH_PARENT and WRAP_CONTENT, so the image spans the banner's width
            // and its height follows the image.
            itemView.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
