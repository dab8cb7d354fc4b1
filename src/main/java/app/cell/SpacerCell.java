/*
 * Supplies a blank row for a cell-based list. Each holder wraps a bare View that is full width and
 * 12 dp tall, and it claims the full span so the spacer sits on its own line in a grid.
 */
package app.cell;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import cn.quavatro.core.widget.adapter.cell.ItemCell;

import app.model.media.SpacerItem;

import app.display.DisplayUtils;

public class SpacerCell extends ItemCell<SpacerItem, SpacerCell.SpacerViewHolder> {
    @Override
    public SpacerViewHolder onCreateViewHolder(ViewGroup parent) {
        return new SpacerViewHolder(new View(parent.getContext()));
    }

    /**
     * There is nothing to bind because the spacer shows no item data.
     */
    @Override
    public void onBindViewHolder(SpacerViewHolder holder, SpacerItem item, int position) {

    }

    public static class SpacerViewHolder extends ViewHolder {

        public SpacerViewHolder(@NonNull View itemView) {
            super(itemView);
            // The height is set once per holder, so every spacer stays 12 dp no matter which item
            // it is later bound to.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(12.0F)));
        }

        @Override
        public boolean isSpanFull() {
            return true;
        }
    }
}
