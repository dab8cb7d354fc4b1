/*
 * Renders a menu tile whose icon is text in a rounded RoundFontTextView, with a label below it.
 * The corner radius is fixed when the cell is built and handed to each holder at creation.
 * onBindViewHolder then sets the fill colour, the stroke, the text colour, the icon and the label
 * from a CommonFontMenuBean.
 */
package cn.quavatro.xinyu.module.cell.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.menu.CommonFontMenuBean;
import cn.quavatro.xinyu.module.widget.background.RoundFontTextView;

import app.display.DisplayUtils;

public class CommonFontMenuItemCell extends ItemCell<CommonFontMenuBean, CommonFontMenuItemCell.ViewHolder> {

    /**
     * 菜单图
     */
    public static class ViewHolder extends ItemCell.ViewHolder {

        RoundFontTextView icon;
        TextView text;

        public ViewHolder(@NonNull View itemView, float radius) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            text = itemView.findViewById(R.id.text);
            // The radius is applied only here, so rebinding never changes it.
            icon.getHolder().setCornerRadius(radius);
        }
    }

    /**
     * Corner radius in pixels. It is set only by a constructor and shared by every holder this
     * cell creates.
     */
    private float mRadius;

    public CommonFontMenuItemCell() {
        // The default radius is 12dp, converted to pixels by DisplayUtils.dp for the current
        // screen density.
        this(DisplayUtils.dp(12.0F));
    }

    public CommonFontMenuItemCell(float radius) {
        mRadius = radius;
    }

    @Override
    public void onBindViewHolder(CommonFontMenuItemCell.ViewHolder viewHolder, CommonFontMenuBean data, int index) {
        viewHolder.icon.getHolder().setFillColor(data.getBackground());
        // The colour is compared as a signed packed int. A background of exactly 0 fails the != 0
        // test and falls to the else branch, so it gets the stroke, as does any value above the
        // threshold.
        if (data.getBackground() <= -986896 && data.getBackground() != 0) {
            // 非浅色背景不描边
            viewHolder.icon.getHolder().setStrokeColor(0);
        } else {
            viewHolder.icon.getHolder().setStrokeColor(-2236963);
        }
        // The text colour is set on every bind, while the icon and the label below are skipped
        // when their id is 0.
        viewHolder.icon.setTextColor(data.getColor());
        if (data.getIcon() != 0) {
            viewHolder.icon.setText(data.getIcon());
        }
        if (data.getText() != 0) {
            // An int passed to TextView.setText is read as a string resource id.
            viewHolder.text.setText(data.getText());
        }
    }

    @Override
    public CommonFontMenuItemCell.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new CommonFontMenuItemCell.ViewHolder(inflate(parent, R.layout.cell_item_common_font_menu_icon_view), mRadius);
    }

}
