/*
 * Renders a simple menu tile with an icon and a label, both given by resource ids in a
 * CommonMenuBean. The holder finds the two views once, and each bind sets whichever of them has a
 * non-zero id.
 */
package cn.quavatro.xinyu.module.cell.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.menu.CommonMenuBean;

public class CommonMenuItemCell extends ItemCell<CommonMenuBean, CommonMenuItemCell.ViewHolder> {

    /**
     * 菜单图
     */
    public static class ViewHolder extends ItemCell.ViewHolder {

        ImageView icon;
        TextView text;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            text = itemView.findViewById(R.id.text);
        }
    }

    @Override
    public void onBindViewHolder(CommonMenuItemCell.ViewHolder viewHolder, CommonMenuBean data, int index) {
        // An id of 0 skips that view, so a recycled holder keeps its old image or text.
        if (data.getIcon() != 0) {
            viewHolder.icon.setImageResource(data.getIcon());
        }
        if (data.getText() != 0) {
            // The int is used as a string resource id.
            viewHolder.text.setText(data.getText());
        }
    }

    @Override
    public CommonMenuItemCell.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new CommonMenuItemCell.ViewHolder(inflate(parent, R.layout.cell_item_common_menu_icon_view));
    }

}
