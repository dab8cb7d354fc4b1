/*
 * Row of color swatches that puts one extra swatch before the bucket's colors. The adapter reports
 * one more item than its data holds, answers position 0 with a wrapper holding color 0, and shifts
 * the rest down by one. Every holder gets one lazily created rounded outline provider.
 */
package cn.quavatro.xinyu.module.cell.row;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import cn.quavatro.xinyu.module.bean.resource.ResourceWrapBean;
import cn.quavatro.xinyu.module.bean.row.ColorBucketBean;
import cn.quavatro.xinyu.module.widget.ColorView;

import outline.RoundOutlineProvider;

public class RowColorItemCell extends RowItemCell<ColorBucketBean,RowItemCell.ViewHolder>{

    public static class Adapter extends RowItemCell.Adapter<Integer>{

        private Object provider;
        @Override
        public int getItemCount() {
            return super.getItemCount()+ 1;
        }

        @Override
        public View onCreateItemView(@NonNull ViewGroup contentParentView, int viewType, float ratio) {
            ColorView colorView=new ColorView(contentParentView.getContext());
            // The radius is a thirteenth of the tile width, about 6.4dp for the 83dp tile.
            colorView.setRadius(WIDTH/13);
            return colorView;
        }

        @Override
        public ResourceWrapBean<Integer> getItem(int position) {
            // For example, position 3 maps to data index 2.
            return position==0?new ResourceWrapBean<>(0):super.getItem(position-1);
        }

        @Override
        public void onBindItemViewHolder(@NonNull RowItemCell.Adapter.ViewHolder holder, View bindView, Integer data, int position) {
            ((ColorView)bindView).setColor(data);
        }

        @NonNull
        @Override
        public RowItemCell.Adapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RowItemCell.Adapter.ViewHolder holder=super.onCreateViewHolder(parent,viewType);
            // Created once per adapter and shared by all its holders, since the radius never
            // changes.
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
