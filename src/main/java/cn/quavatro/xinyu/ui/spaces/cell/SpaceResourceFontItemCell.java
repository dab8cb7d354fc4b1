/*
 * Binds one font resource to a list row: onCreateViewHolder inflates the row layout, and
 * onBindViewHolder passes the item's key and name to the holder, which renders them through
 * FontNameSVGView.
 */
package cn.quavatro.xinyu.ui.spaces.cell;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.resource.impl.ResourceFontBean;
import cn.quavatro.xinyu.module.drawing.widget.FontNameSVGView;

import app.resources.AppContext;

public class SpaceResourceFontItemCell extends ItemCell<ResourceFontBean, SpaceResourceFontItemCell.ViewHolder> {

    public static class ViewHolder extends ItemCell.ViewHolder{
        public FontNameSVGView nameView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
        }

        public void text(String key,String text){
            // The localized default-font label is used only when both key and name are empty; an
            // item with a key but no name passes its empty name through unchanged.
            if (TextUtils.isEmpty(text) && TextUtils.isEmpty(key)){
                nameView.setFont(key, AppContext.getString(R.string.string_default_font));
            }else {
                nameView.setFont(key, text);
            }

        }
    }

    @Override
    public ItemCell.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(inflate(parent,R.layout.cell_item_space_resource_font_view));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, ResourceFontBean item, int position) {
        holder.text(item.getKey(),item.getName());
    }


}
