/*
 * Binds an IconControlMenuBean into a row with an image icon and a label, and mirrors the bean's
 * selection onto the row's selected state.
 */
package cn.quavatro.xinyu.module.drawing.cell.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.bean.menu.IconControlMenuBean;

public class IconMenuItemCell extends ItemCell<IconControlMenuBean, IconMenuItemCell.ViewHolder> {

    @Override
    public void onBindViewHolder(ViewHolder holder, IconControlMenuBean data, int position) {
        holder.itemView.setSelected(data.isSelect());
        // Here the icon is a drawable resource id set on an ImageView, unlike the cells that draw
        // their icon as text.
        holder.iconView.setImageResource(data.getIcon());
        // The empty-string concatenation passes a String, so the label is never resolved as a
        // resource id.
        holder.textView.setText(data.getText()+"");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(ViewHolder.inflate(parent, R.layout.drawing_cell_item_menu_icon_view));
    }

    public static class ViewHolder extends ItemCell.ViewHolder{

        public ImageView iconView;
        public TextView textView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView=itemView.findViewById(R.id.icon);
            textView=itemView.findViewById(R.id.text);
        }

    }

}
