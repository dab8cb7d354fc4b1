/*
 * Displays one full-width image per item through the application's shared image loader, storing
 * the item's URL on the view as a tag. Each holder registers UrlRouter as its click listener once,
 * at creation. Binding only updates the tag and the loaded image, using the item's aspect ratio
 * and gif flag.
 */
package cn.quavatro.core.component.cell;

import android.view.ViewGroup;
import android.widget.ImageView;

import cn.quavatro.core.BaseApplication;
import cn.quavatro.core.R;
import cn.quavatro.core.bean.common.ImageBean;
import cn.quavatro.core.widget.adapter.cell.ItemCell;

import app.image2.ImageLoader;

import app.router.UrlRouter;

public class ImageItemCell extends ItemCell<ImageBean, ImageItemCell.ViewHolder> {

    /**
     * Read when the cell is constructed, so BaseApplication must already be initialised at that
     * point.
     */
    public final ImageLoader imageLoader=BaseApplication.getInstance().getResourceCache();

    /**
     * Passed to createViewWithPlaceholder; it stays -1 unless changed.
     */
    public int imageType=-1;


    @Override
    public void onBindViewHolder(ViewHolder holder, ImageBean item, int index) {
        // The URL tag is replaced on every bind, so a recycled view always carries the current
        // item's URL under R.id.url.
        ViewHolder.getImageView(holder).setTag(R.id.url, item.getUrl());
        imageLoader.loadUriWithRatio(ViewHolder.getImageView(holder), item.getIconUri(), item.getAspectRatio(),item.isGif());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Width MATCH_PARENT and height WRAP_CONTENT. imageType must be set before
        // holders are created.
        ImageView view=imageLoader.createViewWithPlaceholder(parent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, -1f,imageType);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(view);
    }


    public  static class ViewHolder extends ItemCell.ViewHolder{
        public ImageView imageView;
        public ViewHolder(ImageView image) {
            super(image);
            imageView=image;
            imageView.setOnClickListener(UrlRouter.getInstance());
        }
        public static ImageView getImageView(ImageItemCell.ViewHolder holder) {
            return holder.imageView;
        }
    }

}
