/*
 * Row of fill swatches where each tile is a rounded ShaderView bound directly to a FillSource from
 * the bucket. Every holder shares one lazily created outline provider with the same radius.
 */
package cn.quavatro.xinyu.module.cell.row;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import cn.quavatro.xinyu.module.bean.row.ShaderBucketBean;
import cn.quavatro.xinyu.module.widget.ShaderView;

import app.attr.FillSource;

import outline.RoundOutlineProvider;

public class RowShaderItemCell extends RowItemCell<ShaderBucketBean,RowItemCell.ViewHolder> {


    public static class Adapter extends RowItemCell.Adapter<FillSource>{


        /**
         * Typed as Object and cast on use; it is created for the first holder and reused
         * afterwards.
         */
        private Object provider;

        @Override
        public View onCreateItemView(@NonNull ViewGroup contentParentView, int viewType, float ratio) {
            ShaderView shaderView=new ShaderView(contentParentView.getContext());
            // Uses the same radius as the outline provider, a thirteenth of the tile width, so the
            // drawn corners match the outline.
            shaderView.setRadius(WIDTH/13);
            return shaderView;
        }

        /**
         * The bind view is the ShaderView made in onCreateItemView, so the cast holds.
         */
        @Override
        public void onBindItemViewHolder(@NonNull RowItemCell.Adapter.ViewHolder holder, View bindView, FillSource data, int position) {
            ((ShaderView)bindView).setShaderBean(data);
        }

        @NonNull
        @Override
        public RowItemCell.Adapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RowItemCell.Adapter.ViewHolder holder=super.onCreateViewHolder(parent,viewType);
            if(provider==null){
                provider=new RoundOutlineProvider(WIDTH/13);
            }
            holder.itemView.setOutlineProvider((android.view.ViewOutlineProvider) provider);
            return holder;
        }
    }

    @Override
    public RowItemCell.Adapter onCreareDataAdapter() {
        return new Adapter();
    }
}
