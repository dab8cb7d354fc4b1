/*
 * Renders one color swatch in a grid list: onCreateViewHolder inflates the swatch layout and
 * caches its ColorView once, and getModelView pushes the bound ColorBean's color into that cached
 * view on every bind.
 */
package cn.quavatro.xinyu.module.cell.layer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.quavatro.base.core.adapter.recycler.GodRecyclerAdapter;
import cn.quavatro.base.core.adapter.recycler.cell.BaseGodRecyclerItemCell;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.common.widget.ColorView;
import cn.quavatro.xinyu.module.bean.layer.ColorBean;

public class EditColorItemCell extends BaseGodRecyclerItemCell<ColorBean, EditColorItemCell.ViewHolder> {

    /**
     * Returned to the adapter as this cell's span weight; the color, overlay, shape and sticker
     * cells all return 60, so changing it here alone makes this cell differ from those.
     */
    @Override
    public int getSpanCountWeight() {
        return 60;
    }

    @Override
    protected void getModelView(GodRecyclerAdapter adapter, Context context, Object host, EditColorItemCell.ViewHolder viewHolder, ColorBean model, int position, View itemView) {

        // Only the color is rebound here, since the holder already found the ColorView when it was
        // created.
        viewHolder.color.setColor(model.getColor());

    }

    @Override
    public GodRecyclerAdapter.ViewHolder onCreateViewHolder(GodRecyclerAdapter adapter, Context context, Object host, LayoutInflater layoutInflater, ViewGroup parent, int viewType) {
        return new EditColorItemCell.ViewHolder(layoutInflater.inflate(R.layout.cell_item_layer_menu_edit_color_view,parent,false));
    }

    public static class ViewHolder extends GodRecyclerAdapter.ViewHolder {

        public ColorView color;
        public ViewHolder(View itemView) {
            super(itemView);
            color = itemView.findViewById(R.id.colorView);
        }
    }
}
