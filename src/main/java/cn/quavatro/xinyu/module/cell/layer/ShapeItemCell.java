/*
 * Renders one shape option in a grid list, choosing how to load the shape from the ShapeBean on
 * each bind; the holder finds and caches its SvgShapeLoadView once at creation.
 */
package cn.quavatro.xinyu.module.cell.layer;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.quavatro.base.core.adapter.recycler.GodRecyclerAdapter;
import cn.quavatro.base.core.adapter.recycler.cell.BaseGodRecyclerItemCell;
import cn.quavatro.drawing.board.widget.view.SvgShapeLoadView;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.layer.ShapeBean;

public class ShapeItemCell extends BaseGodRecyclerItemCell<ShapeBean, ShapeItemCell.ViewHolder> {

    @Override
    public int getSpanCountWeight() {
        return 60;
    }

    @Override
    protected void getModelView(GodRecyclerAdapter adapter, Context context, Object host, ShapeItemCell.ViewHolder viewHolder, ShapeBean model, int position, View itemView) {

        // A non-empty URL takes precedence over the key, so a bean with both loads from the URL;
        // TextUtils.isEmpty treats null and an empty string the same.
        if(!TextUtils.isEmpty(model.getUrl())){
            viewHolder.icon.setShapeUri(Uri.parse(model.getUrl()));
        }else if(!TextUtils.isEmpty(model.getKey())){
            viewHolder.icon.setShapeKey(model.getKey());
        }else{
            // With neither source, the URI is cleared explicitly so a recycled holder does not
            // keep showing the previous item's shape.
            viewHolder.icon.setShapeUri(null);
        }

    }

    @Override
    public GodRecyclerAdapter.ViewHolder onCreateViewHolder(GodRecyclerAdapter adapter, Context context, Object host, LayoutInflater layoutInflater, ViewGroup parent, int viewType) {
        return new ShapeItemCell.ViewHolder(layoutInflater.inflate(R.layout.cell_item_layer_menu_shape_view,parent,false));
    }

    public static class ViewHolder extends GodRecyclerAdapter.ViewHolder {

        public SvgShapeLoadView icon;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
        }
    }
}
