/*
 * Binds an AdjustMenuBean into a font-icon row made of an icon TextView and a label TextView, and
 * colours both by whether the item's cmd equals selectedCmd. The field is read at bind time, so a
 * new selection shows only on rows bound after it is set.
 */
package cn.quavatro.xinyu.module.drawing.cell.menu;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.bean.menu.AdjustMenuBean;

import app.resources.AppContext;

/**
 * 指定cmd选择
 * 指定菜单项选择
 */
public class AdjustSelectMenuItemCell extends ItemCell<AdjustMenuBean, AdjustSelectMenuItemCell.ViewHolder> {

    /**
     * 需要选中的cmd
     */
    public String selectedCmd;

    /**
     * 设置选中项
     */
    public void setSelectedCmd(String selectedCmd) {
        // Only stores the value and refreshes nothing, so rows already bound keep their old
        // colours until they are bound again.
        this.selectedCmd = selectedCmd;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, AdjustMenuBean data, int position) {
        // 图标
        if(data.getIcon()!=0){
            // A zero id clears the view. A
            // nonzero value is taken as a resource id, not shown as a number.
            holder.iconView.setText(data.getIcon());
        }else{
            // Clearing the text instead of skipping it keeps a recycled holder from showing the
            // icon of an earlier item.
            holder.iconView.setText("");
        }
        // 文字
        if(data.getText()!=0){
            // Same zero check as the icon: the value goes to setText(int) as a string resource id,
            // and 0 means no label.
            holder.textView.setText(data.getText());
        }else{
            holder.textView.setText("");
        }
        // 颜色
        if(TextUtils.equals(selectedCmd,data.getCmd())){
            // Reached when TextUtils.equals matches, which includes both values being null, so
            // with no selectedCmd set an item without a cmd is highlighted.
            holder.iconView.setTextColor(AppContext.getColor(R.color.layer_menu_icon));
            holder.textView.setTextColor(AppContext.getColor(R.color.layer_menu_icon));
        }else{
            // Both branches set a colour, so a recycled row never keeps the highlight of a
            // previous item.
            holder.iconView.setTextColor(AppContext.getColor(R.color.layer_menu_icon_disabled));
            holder.textView.setTextColor(AppContext.getColor(R.color.layer_menu_icon_disabled));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Reuses the font-icon layout of FontIconMenuItemCell, which provides the icon and text
        // ids.
        return new ViewHolder(ViewHolder.inflate(parent, R.layout.drawing_cell_item_menu_font_icon_view));
    }

    public static class ViewHolder extends ItemCell.ViewHolder{

        public TextView iconView,textView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView=itemView.findViewById(R.id.icon);
            textView=itemView.findViewById(R.id.text);
        }

    }

}
