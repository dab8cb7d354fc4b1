/*
 * Renders a menu tile with a rounded RoundImageView icon and a label from a CommonImageMenuBean.
 * The corner radius is fixed per cell and applied to each holder once, when it is created. Each
 * bind sets the fill colour and picks a stroke from the background value, then sets the image and
 * the label when their ids are non-zero.
 */
package cn.quavatro.xinyu.module.cell.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.menu.CommonImageMenuBean;
import cn.quavatro.xinyu.module.widget.background.RoundImageView;

import app.display.DisplayUtils;

public class CommonImageMenuItemCell extends ItemCell<CommonImageMenuBean, CommonImageMenuItemCell.ViewHolder> {

    /**
     * 菜单图
     */
    public static class ViewHolder extends ItemCell.ViewHolder {

        RoundImageView icon;
        TextView text;

        public ViewHolder(@NonNull View itemView, float radius) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            text = itemView.findViewById(R.id.text);
            // The radius is set only at creation, so rebinding never changes it.
            icon.getHolder().setCornerRadius(radius);
        }
    }

    /**
     * Pixel radius shared by every holder this cell creates. It is assigned only in a constructor.
     */
    private float mRadius;

    public CommonImageMenuItemCell() {
        // Defaults to 12dp, converted to pixels.
        this(DisplayUtils.dp(12.0F));
    }

    public CommonImageMenuItemCell(float radius) {
        mRadius = radius;
    }

    @Override
    public void onBindViewHolder(CommonImageMenuItemCell.ViewHolder viewHolder, CommonImageMenuBean data, int index) {
        viewHolder.icon.getHolder().setFillColor(data.getBackground());
        // The signed int comparison means a background of exactly 0 takes the else branch and is
        // stroked, as are all values above the threshold.
        if (data.getBackground() <= -986896 && data.getBackground() != 0) {
            // 非浅色背景不描边
            viewHolder.icon.getHolder().setStrokeColor(0);
        } else {
            viewHolder.icon.getHolder().setStrokeColor(-2236963);
        }
        if (data.getIcon() != 0) {
            // An icon id of 0 leaves the previous image in a recycled holder.
            viewHolder.icon.setImageResource(data.getIcon());
        }
        if (data.getText() != 0) {
            viewHolder.text.setText(data.getText());
        }
    }

    @Override
    public CommonImageMenuItemCell.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new CommonImageMenuItemCell.ViewHolder(inflate(parent, R.layout.cell_item_common_image_menu_icon_view), mRadius);
    }

}
