/*
 * Binds a MenuDividerBean into a divider row by giving its inner view the bean's background
 * drawable.
 */
package cn.quavatro.xinyu.module.drawing.cell.menu;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.bean.menu.MenuDividerBean;

public class MenuDividerItemCell extends ItemCell<MenuDividerBean, MenuDividerItemCell.ViewHolder> {

    @Override
    public void onBindViewHolder(ViewHolder holder, MenuDividerBean data, int position) {
        // With a zero drawable or a layout lacking R.id.view the background is left untouched, so
        // a recycled holder keeps whatever an earlier bind set.
        if(data.getDrawable()!=0 && holder.dividerView!=null){
            holder.dividerView.setBackgroundResource(data.getDrawable());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(ViewHolder.inflate(parent, R.layout.drawing_cell_item_menu_divider_view));
    }

    public static class ViewHolder extends ItemCell.ViewHolder{

        public View dividerView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // May be null if the layout has no R.id.view, which is why the bind checks it.
            dividerView = itemView.findViewById(R.id.view);
        }

    }

}
