/*
 * Binds an IconColorControlMenuBean into a row that combines a ColorView swatch, a text icon and a
 * label. The bean's selection flag becomes the row's selected state on each bind.
 */
package cn.quavatro.xinyu.module.drawing.cell.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.bean.menu.IconColorControlMenuBean;
import cn.quavatro.xinyu.module.widget.ColorView;

public class IconColorMenuItemCell extends ItemCell<IconColorControlMenuBean, IconColorMenuItemCell.ViewHolder> {

    @Override
    public void onBindViewHolder(ViewHolder holder, IconColorControlMenuBean data, int position) {
        holder.itemView.setSelected(data.isSelect());
        holder.colorView.setColor(data.getColor());
        holder.textView.setText(data.getText()+"");
        // The icon is passed as a String, so it is displayed as characters and never looked up as
        // a resource id.
        holder.iconView.setText(data.getIcon()+"");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Uses its own layout, which must hold all three ids: color, icon and text.
        return new ViewHolder(ViewHolder.inflate(parent, R.layout.drawing_cell_item_menu_icon_color_view));
    }

    public static class ViewHolder extends ItemCell.ViewHolder{

        public ColorView colorView;
        public TextView iconView,textView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            colorView=itemView.findViewById(R.id.color);
            // All three views are looked up once here and reused on every bind of this holder.
            iconView = itemView.findViewById(R.id.icon);
            textView=itemView.findViewById(R.id.text);
        }

    }

}
