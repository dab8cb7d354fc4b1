/*
 * Grid cell that shows a media entity's preview thumbnail plus a badge that is visible only for
 * images. The holder adds a cache-built thumbnail view under the inflated layout, and binding
 * loads the preview URI into it at 200 by 200. getSpanCountWeight takes a third of the base
 * weight.
 */
package cn.quavatro.mediapicker.cell;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import cn.quavatro.core.BaseApplication;
import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.mediapicker.R;

import app.display.DisplayUtils;

import app.model.media.Image;
import app.model.media.MediaEntity;

public class MediaCoverItemCell extends ItemCell<MediaEntity, MediaCoverItemCell.ViewHolder> {
    /**
     * Per cell, 1dp in pixels, handed to each holder it creates.
     */
    public final int spacing = DisplayUtils.dpToPx(1.0F);

    @Override
    public void onBindViewHolder(ViewHolder holder, MediaEntity data, int position) {
        BaseApplication.getInstance().getResourceCache().loadUriResized(holder.thumbnailView, 200, 200, Uri.parse(data.getPreviewUri()));
        // MediaDataFragment checks clicks against this badge to open the preview, so a hidden
        // badge leaves only selection for non-images.
        holder.typeBadge.setVisibility(data instanceof Image ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getSpanCountWeight() {
        // Integer division: a base weight of 3 gives 1, and 4 also gives 1 since the remainder is
        // lost.
        return super.getSpanCountWeight() / 3;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        ViewGroup viewItem = (ViewGroup) ItemCell.ViewHolder.inflate(parent, R.layout.image_picker_item_media_extend_grid);
        return new ViewHolder(viewItem, spacing);
    }

    public static class ViewHolder extends ItemCell.ViewHolder {
        public ImageView thumbnailView;
        public ImageView typeBadge;

        public ViewHolder(@NonNull ViewGroup itemView, int space) {
            super(itemView);
            typeBadge = itemView.findViewById(R.id.preview);
            // Last argument is five times the 1dp spacing; with spacing of 3 pixels it is 15.
            thumbnailView = BaseApplication.getInstance().getResourceCache().createViewWithPlaceholder(itemView, 200, 200, 1, (int) (space * 5.0F));
            itemView.addView(thumbnailView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }
}
