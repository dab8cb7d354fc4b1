/*
 * Binds a ColorControlMenuBean into a row with a ColorView swatch and a label, and carries the
 * bean's selection flag onto the row's selected state.
 */
package cn.quavatro.xinyu.module.drawing.cell.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.bean.menu.ColorControlMenuBean;
import cn.quavatro.xinyu.module.widget.ColorView;

public class ColorMenuItemCell extends ItemCell< ColorControlMenuBean, ColorMenuItemCell.ViewHolder> {

    @Override
    public void onBindViewHolder(ViewHolder holder, ColorControlMenuBean data, int position) {
        // Set on every bind, so a recycled row drops the selected state of the item it showed
        // before.
        holder.itemView.setSelected(data.isSelect());
        holder.colorView.setColor(data.getColor());
        // Concatenating with an empty string always passes a String, so setText never treats the
        // value as a resource id.
        holder.textView.setText(data.getText()+"");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The layout must contain R.id.color and R.id.text for the holder's lookups.
        return new ViewHolder(ViewHolder.inflate(parent, R.layout.drawing_cell_item_menu_color_view));
    }

    public static class ViewHolder extends ItemCell.ViewHolder{
        public ColorView colorView;
        public TextView textView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            colorView=itemView.findViewById(R.id.color);
            textView=itemView.findViewById(R.id.text);
        }
    }

}
