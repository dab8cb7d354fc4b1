/*
 * Shows a menu entry's icon inside the shared resource container, with the free and VIP marks
 * always turned off. The content view is a plain ImageView with CENTER_INSIDE, which shrinks large
 * icons to fit but never enlarges small ones.
 */
package cn.quavatro.xinyu.module.cell.resource;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.menu.CommonMenuBean;
import cn.quavatro.xinyu.module.cell.resource.holder.ResourceItemViewHolder;

public class ResourceMenuItemCell extends ItemCell<CommonMenuBean, ResourceMenuItemCell.ViewHolder> {

    public class ViewHolder extends ResourceItemViewHolder<ImageView, ViewGroup> {

        public ViewHolder(@NonNull ViewGroup view, int containerId) {
            super(view, containerId);
        }

        @Override
        public ImageView onCreateContentView(ViewGroup parent) {
            ImageView view = new ImageView(itemView.getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            return view;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder((ViewGroup) inflate(parent, R.layout.drawing_cell_item_resource_container_view), R.id.id_view_container);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, CommonMenuBean menuBean, int position) {
        holder.setMarkStatus(false,false);
        // A zero icon id skips setImageResource, so a recycled holder keeps the image from the
        // entry it showed before.
        if(menuBean.getIcon()!=0) holder.view.setImageResource(menuBean.getIcon());
    }
    @Override
    public int getSpanCountWeight(){
        return 75;
    }
}
