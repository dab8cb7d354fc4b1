/*
 * Renders one sticker thumbnail in a grid list: onCreateViewHolder inflates the layout and caches
 * its SimpleDraweeView, and getModelView hands the StickerBean's URL string to that view on each
 * bind so Fresco loads it.
 */
package cn.quavatro.xinyu.module.cell.layer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.quavatro.base.core.adapter.recycler.GodRecyclerAdapter;
import cn.quavatro.base.core.adapter.recycler.cell.BaseGodRecyclerItemCell;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.layer.StickerBean;

import com.facebook.drawee.view.SimpleDraweeView;

public class StickerItemCell extends BaseGodRecyclerItemCell<StickerBean, StickerItemCell.ViewHolder> {

    @Override
    public int getSpanCountWeight() {
        return 60;
    }

    @Override
    protected void getModelView(GodRecyclerAdapter adapter, Context context, Object host, StickerItemCell.ViewHolder viewHolder, StickerBean model, int position, View itemView) {

        // This is set on every bind rather than once at creation, because holders are reused
        // across items and each one must show its own sticker.
        viewHolder.icon.setImageURI(model.getUrl());

    }

    @Override
    public GodRecyclerAdapter.ViewHolder onCreateViewHolder(GodRecyclerAdapter adapter, Context context, Object host, LayoutInflater layoutInflater, ViewGroup parent, int viewType) {
        return new StickerItemCell.ViewHolder(layoutInflater.inflate(R.layout.cell_item_layer_menu_sticker_view,parent,false));
    }

    public static class ViewHolder extends GodRecyclerAdapter.ViewHolder {

        public SimpleDraweeView icon;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
        }
    }
}
