/*
 * Lists media as small thumbnails, each with a close view from the layout. The holder inflates the
 * cell and inserts a thumbnail view that the resource cache creates at 200 by 200 with itemGap;
 * binding loads the entity's preview URI into that view. itemGap is worked out once, from 5dp,
 * when the class is first used.
 */
package cn.quavatro.mediapicker.adapter;

import android.net.Uri;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.quavatro.core.BaseApplication;
import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.core.widget.adapter.recycler.SimpleRecyclerAdapter;
import cn.quavatro.mediapicker.R;

import app.display.DisplayUtils;

import app.model.media.MediaEntity;

public class MediaSelectAdapter extends SimpleRecyclerAdapter<MediaEntity, MediaSelectAdapter.ViewHodler> {
    /**
     * Static, so the 5dp is turned into pixels once and shared by every holder.
     */
    public final static int itemGap= DisplayUtils.dpToPx(5.0F);

    public static int getItemGap(){return itemGap;}
    @Override
    public void onBindViewHolder(@NonNull ViewHodler holder, int position) {
        MediaEntity data = getItem(position);
        // The 200 by 200 load size matches the size the thumbnail view was created with in the
        // holder.
        BaseApplication.getInstance().getResourceCache().loadUriResized(holder.thumbnailView, 200, 200, Uri.parse(data.getPreviewUri()));
    }

    @NonNull
    @Override
    public ViewHodler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewGroup viewItem = (ViewGroup) ItemCell.ViewHolder.inflate(parent, R.layout.image_picker_item_media_extend_select_grid);
        return new ViewHodler(viewItem);
    }
    public static class ViewHodler extends ItemCell.ViewHolder {
        public ImageView thumbnailView;
        public TextView closeView;

        public ViewHodler(@NonNull ViewGroup itemView) {
            super(itemView);
            // Only looked up here; this adapter sets no listener on it.
            closeView = itemView.findViewById(R.id.close);
            // The thumbnail view is built in code by the resource cache rather than inflated, and
            // getItemGap() is passed as its last argument.
            thumbnailView = BaseApplication.getInstance().getResourceCache().createViewWithPlaceholder(itemView, 200, 200, 1, getItemGap());
            // Inserting at index 0 draws the thumbnail below views from the layout, such as the
            // close view, and MATCH_PARENT fills the parent.
            itemView.addView(thumbnailView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }
}
