/*
 * Binds a FontIconControlMenuBean into the shared font-icon layout, showing the icon as text with
 * its label beside it and the selection as the row's selected state.
 */
package cn.quavatro.xinyu.module.drawing.cell.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.bean.menu.FontIconControlMenuBean;

public class FontIconMenuItemCell extends ItemCell<FontIconControlMenuBean, FontIconMenuItemCell.ViewHolder> {

    @Override
    public void onBindViewHolder(ViewHolder holder, FontIconControlMenuBean data, int position) {
        holder.itemView.setSelected(data.isSelect());
        // The icon is turned into a string, so it is shown as its own characters, unlike
        // AdjustSelectMenuItemCell, which resolves a resource id.
        holder.iconView.setText(data.getIcon()+"");
        holder.textView.setText(data.getText()+"");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(ViewHolder.inflate(parent, R.layout.drawing_cell_item_menu_font_icon_view));
    }

    public static class ViewHolder extends ItemCell.ViewHolder{

        /**
         * Both fields come from the same layout that AdjustSelectMenuItemCell inflates.
         */
        public TextView iconView,textView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView=itemView.findViewById(R.id.icon);
            textView=itemView.findViewById(R.id.text);
        }

    }

}
