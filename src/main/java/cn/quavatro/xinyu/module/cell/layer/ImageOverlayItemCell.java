/*
 * Renders one shade option in a grid list. onCreateViewHolder inflates the layout and sets a base
 * image on the icon once per holder, taken from ImageLayerMenuFragment's static shape URI or a
 * bundled resource. getModelView then sets the shade URI and the selection marker from the
 * ShadeBean. Because the base image is set only at creation, a shape URI that changes later
 * reaches only holders created afterwards, while each rebind updates just the shade and selection.
 */
package cn.quavatro.xinyu.module.cell.layer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.quavatro.base.core.adapter.recycler.GodRecyclerAdapter;
import cn.quavatro.base.core.adapter.recycler.cell.BaseGodRecyclerItemCell;
import cn.quavatro.drawing.board.widget.view.SvgShadeDraweeView;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.layer.ShadeBean;
import cn.quavatro.xinyu.ui.drawing.fragment.menu.ImageLayerMenuFragment;

public class ImageOverlayItemCell extends BaseGodRecyclerItemCell<ShadeBean, ImageOverlayItemCell.ViewHolder> {

    @Override
    public int getSpanCountWeight() {
        return 60;
    }

    @Override
    protected void getModelView(GodRecyclerAdapter adapter, Context context, Object host, ImageOverlayItemCell.ViewHolder viewHolder, ShadeBean model, int position, View itemView) {

        viewHolder.icon.setShadeUri(model.getUri());
        // GONE rather than INVISIBLE, so an unselected item leaves no room for the marker; both
        // cases are set because a recycled holder keeps the previous item's visibility.
        viewHolder.select.setVisibility(model.isSelect()?View.VISIBLE:View.GONE);

    }

    @Override
    public GodRecyclerAdapter.ViewHolder onCreateViewHolder(GodRecyclerAdapter adapter, Context context, Object host, LayoutInflater layoutInflater, ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(layoutInflater.inflate(R.layout.cell_item_layer_menu_shade_view,parent,false));
        // falls back to a bundled resource image when no shape image is set
        String uri = ImageLayerMenuFragment.getShapeUri()!=null?ImageLayerMenuFragment.getShapeUri(): "res://"+context.getPackageName()+"/2131558423";
        holder.icon.setImageURI(uri);
        return holder;
    }

    public static class ViewHolder extends GodRecyclerAdapter.ViewHolder {

        SvgShadeDraweeView icon;
        TextView select;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            select = itemView.findViewById(R.id.select);
        }
    }
}
