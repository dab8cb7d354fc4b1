/*
 * Binds image thumbnails in an option grid: each bean's thumb is loaded through the app's image
 * loader at a 120dp square target, and the item is marked selected when its full url equals
 * selectedUrl. The selection lives in the cell, not in the beans, so one setSelectedUrl call
 * changes which item shows as selected at each later bind.
 */
package cn.quavatro.xinyu.module.drawing.cell.common;

import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.drawing.image.ImageBeanEx;

import app.display.DisplayUtils;

public class ImagePreviewItemCell extends ItemCell<ImageBeanEx, ImagePreviewItemCell.ViewHolder> {

    public static final int thumbSize = DisplayUtils.dpToPx(120);
    public static final int padding = DisplayUtils.dpToPx(3);


    public static int getPadding() {
        return padding;
    }

    /**
     * Compared with TextUtils.equals, which treats two nulls as equal, so while this is null any
     * bean with a null url also shows as selected.
     */
    public String selectedUrl = null;

    @Override
    public void onBindViewHolder(ImagePreviewItemCell.ViewHolder vh, ImageBeanEx data, int position) {
        final String thumb = data.getThumb();
        // A null thumb clears the image and returns early, after setting the selection.
        if(thumb == null){
            App.getInstance2().getImageLoader().loadUriResized(vh.image, thumbSize, thumbSize, null);
            vh.itemView.setSelected(TextUtils.equals(selectedUrl, data.getUrl()));
            return;
        }
        App.getInstance2().getImageLoader().loadUriResized(vh.image, thumbSize, thumbSize, Uri.parse(thumb));

        vh.itemView.setSelected(TextUtils.equals(selectedUrl, data.getUrl()));
    }

    /**
     * Only read in onBindViewHolder, so holders already on screen keep their old selected state
     * until they are rebound.
     */
    public void setSelectedUrl(String selectedUrl) {
        this.selectedUrl = selectedUrl;
    }

    @Override
    public ImagePreviewItemCell.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(ViewHolder.inflate(parent, R.layout.drawing_cell_item_option_simple_container_view));
    }

    @Override
    public int getSpanCountWeight() {
        return 75;
    }

    public static class ViewHolder extends ItemCell.ViewHolder {

        public ImageView image;
        public ProgressBar progressBar;

        public ViewHolder(View view) {
            super(view);

            ViewGroup container = view.findViewById(R.id.id_option_view_container);

            // The loader builds the image view with a placeholder and the padding, and the same
            // padding is applied again on the view itself before it fills the container.
            image = App.getInstance2().getImageLoader().createViewWithPlaceholder(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f, getPadding());
            image.setPadding(getPadding(), getPadding(), getPadding(), getPadding());
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // The progress bar starts hidden and this cell never changes it, so it stays hidden
            // after every bind.
            progressBar = new ProgressBar(view.getContext());
            progressBar.setVisibility(View.GONE);
            int size = DisplayUtils.dpToPx(16);
            container.addView(progressBar, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        }


    }

}
