/*
 * Renders a full-width menu row from a CellMoreItemMenuBean, with an icon, a bold title and a
 * description. onCreateViewHolder inflates the row layout, and the holder looks up its three views
 * once. onBindViewHolder then fills them from the bean on each bind.
 */
package cn.quavatro.xinyu.module.cell.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.menu.CellMoreItemMenuBean;

public class CellMoreMenuItemCell extends ItemCell<CellMoreItemMenuBean, CellMoreMenuItemCell.ViewHolder> {

    /**
     * 菜单图
     */
    public static class ViewHolder extends ItemCell.ViewHolder {

        ImageView icon;
        TextView text;
        TextView desc;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            text = itemView.findViewById(R.id.text);
            desc = itemView.findViewById(R.id.desc);
            // Bold is set on the text paint once, at creation, so it stays in force across every
            // later rebind of the holder.
            text.getPaint().setFakeBoldText(true);
        }

        /**
         * Each menu row spans the full width, as hint rows do.
         */
        @Override
        public boolean isSpanFull() {
            return true;
        }

    }

    @Override
    public void onBindViewHolder(CellMoreMenuItemCell.ViewHolder viewHolder, CellMoreItemMenuBean data, int index) {
        // A zero icon id, or a null text or desc, skips that view. A recycled holder then keeps
        // whatever that view last showed.
        if (data.getResIcon() != 0) {
            viewHolder.icon.setImageResource(data.getResIcon());
        }
        if (data.getText() != null) {
            viewHolder.text.setText(data.getText());
        }
        if (data.getDesc() != null) {
            viewHolder.desc.setText(data.getDesc());
        }
    }

    @Override
    public CellMoreMenuItemCell.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new CellMoreMenuItemCell.ViewHolder(inflate(parent, R.layout.cell_item_more_menu_view));
    }

}
