/*
 * Abstract base view holder for hint rows, which always fill the whole span.
 */
package cn.quavatro.xinyu.module.cell.holder;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import cn.quavatro.core.widget.adapter.cell.ItemCell;

public abstract class HintViewHolder extends ItemCell.ViewHolder {

    public ImageView close;

    public HintViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * Returning true makes every hint row take the full span of a multi-column list.
     */
    @Override
    public boolean isSpanFull() {
        return true;
    }

}
