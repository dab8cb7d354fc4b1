/*
 * Fills a grid of media thumbnails and turns taps on each cell's select badge into selection
 * requests. getView inflates or recycles a cell, asks the ImageEngine for the thumbnail view and
 * image, and shows the item's 1-based position in the shared selected list. onClick looks the
 * tapped item up again and reports whether it should become selected. The adapter itself never
 * changes the selected list, so the listener must update it and refresh the grid.
 */
package cn.quavatro.imagepicker.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quavatro.imagepicker.ImageEngine;
import cn.quavatro.imagepicker.R;
import cn.quavatro.imagepicker.entity.MediaItemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 媒体列表数据的填充
 */
public class AlbumAdapter extends BaseAdapter implements View.OnClickListener {
    private ImageEngine mImageEngine;
    private LayoutInflater mLayoutInflater;
    /**
     * Items shown in the grid; a null list passed to the constructor becomes empty, so getCount
     * returns 0 instead of failing.
     */
    private List<MediaItemEntity> mDatas;
    /**
     * Selected items in selection order, shared with the caller; each cell's badge number comes
     * from an item's index here, and when this is null no badge state is set and taps are ignored.
     */
    private List<MediaItemEntity> mSelectDatas;
    private AlbumSelectListener mSelectListener;

    public AlbumAdapter(ImageEngine engine, LayoutInflater layoutInflater, List<MediaItemEntity> datas, List<MediaItemEntity> selectDatas, AlbumSelectListener listener) {
        this.mImageEngine = engine;
        this.mLayoutInflater = layoutInflater;
        this.mDatas = datas == null ? new ArrayList<MediaItemEntity>() : datas;
        this.mSelectDatas = selectDatas;
        this.mSelectListener = listener;
    }

    /**
     * Swaps the backing list only; the grid shows the new items once notifyDataSetChanged is
     * called.
     */
    public void setDatas(List<MediaItemEntity> datas) {
        this.mDatas = datas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public MediaItemEntity getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumAdapter.ViewHolder holder;
        if (convertView == null) {
            // The inflater is created lazily from the parent when none was passed in.
            if (mLayoutInflater == null) {
                mLayoutInflater = LayoutInflater.from(parent.getContext());
            }
            holder = new AlbumAdapter.ViewHolder((ViewGroup) mLayoutInflater.inflate(R.layout.image_picker_item_album_grid, parent, false));
            // Engine view creation and click wiring happen only at inflation; recycled cells reuse
            // them through the holder kept in the view tag.
            holder.bindImageView(mImageEngine);
            holder.btn.setOnClickListener(this);
            holder.itemView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The position is written on every bind because a recycled badge may have shown another
        // item; onClick reads it back under the same key.
        holder.btn.setTag(R.id.select, position);
        if (mImageEngine != null) {
            MediaItemEntity item = getItem(position);
            mImageEngine.loadThumbnail(holder.icon, item == null || item.getPath() == null ? null : item.getPath(), 1f);
            if (mSelectDatas != null) {
                // indexOf gives the selection order: an item at index 0 shows badge "1", and an
                // item that is not selected (-1) shows an empty badge with the normal background.
                holder.setSelect(mSelectDatas.indexOf(item));
            }
        }
        return holder.itemView;
    }

    @Override
    public void onClick(View view) {
        try {
            // Reads the position stored by getView; if the tag is missing the cast throws, the
            // exception is caught, and the tap does nothing.
            int position = (int) view.getTag(R.id.select);
            if (position >= 0 && mSelectDatas != null) {
                MediaItemEntity item = getItem(position);
                if (mSelectListener != null) {
                    // The flag is true when the item is not yet in the selected list, so each tap
                    // asks to toggle it, from unselected to selected and back.
                    mSelectListener.onSelectStatusChange(item, mSelectDatas.indexOf(item) < 0);
                }
            }
        } catch (Exception e) {
        }
    }

    public static class ViewHolder {
        ViewGroup itemView;
        ImageView icon;
        TextView select;
        View btn;

        public ViewHolder(ViewGroup view) {
            this.itemView = view;
            select = view.findViewById(R.id.select);
            // The click target is the badge's parent container, so a tap anywhere in that
            // container counts, not just a tap on the number.
            btn = (View) select.getParent();
        }

        public void setSelect(int index) {
            if (index >= 0) {
                select.setText("" + (index + 1));
                select.setBackgroundResource(R.drawable.image_picker_select_background_selected);
            } else {
                select.setText("");
                select.setBackgroundResource(R.drawable.image_picker_select_background_normal);
            }
        }

        public void bindImageView(ImageEngine imageEngine) {
            if (imageEngine == null) {
                return;
            }
            // When the layout holds more than one child, the first one is dropped so the engine's
            // view takes its place; inserting at index 0 draws it first, under the later children
            // such as the badge.
            if (itemView.getChildCount() > 1) {
                itemView.removeViewAt(0);
            }
            icon = imageEngine.getImageView(itemView, 1f);
            ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            itemView.addView(icon, 0, params);
        }
    }

    public interface AlbumSelectListener {
        void onSelectStatusChange(MediaItemEntity item, boolean isSelect);
    }
}
