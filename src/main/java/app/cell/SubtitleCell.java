/*
 * Renders a SubtitleItem as a full-width title row. The inflated layout's root is cast to a
 * TextView and given to the holder, which sets the item's title on it each time it is bound.
 */
package app.cell;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.mediapicker.R;

import app.model.media.SubtitleItem;

public class SubtitleCell extends ItemCell<SubtitleItem, SubtitleCell.SubtitleViewHolder> {

    @Override
    public SubtitleViewHolder onCreateViewHolder(ViewGroup parent) {
        // The cast requires the layout's root view to be a TextView itself; any other root throws
        // ClassCastException here.
        TextView titleView = (TextView) inflate(parent, R.layout.image_picker_item_subtitle);
        return new SubtitleViewHolder(titleView);
    }

    @Override
    public void onBindViewHolder(SubtitleViewHolder holder, SubtitleItem item, int position) {
      holder.bindTitle(item.getTitle());
    }

    public static class SubtitleViewHolder extends ViewHolder {

        public SubtitleViewHolder(@NonNull TextView itemView) {
            super(itemView);
        }

        public void bindTitle(CharSequence title) {
            ((TextView)itemView).setText(title);
        }

        /**
         * Returning true makes the title take every column of a grid, so it breaks the rows of
         * items around it.
         */
        @Override
        public boolean isSpanFull() {
            return true;
        }
    }
}
