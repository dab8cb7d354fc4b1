/*
 * Shows a common shape resource as its name plus an icon chosen from the bean's shape string.
 */
package cn.quavatro.xinyu.module.cell.resource;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.resource.impl.ResourceCommonShapeBean;

public class ResourceCommonShapeItemCell extends ItemCell<ResourceCommonShapeBean, ResourceCommonShapeItemCell.ViewHolder> {


    /**
     * Maps the shape string to an icon: oval gives the circle, line gives the line, and any other
     * value falls back to the rectangle. Because equals is called on the literals, a null shape
     * takes the rectangle fallback instead of throwing.
     */
    private int getShapeIcon(String shape){
        if("oval".equals(shape)){
            return R.drawable.ic_vec_resource_shape_circle;
        }else if("line".equals(shape)){
            return R.drawable.ic_vec_resource_shape_line;
        }
        return R.drawable.ic_vec_resource_shape_rect;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(inflate(parent, R.layout.drawing_cell_item_resource_shape_view));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, ResourceCommonShapeBean bean, int position) {
        holder.name.setText(bean.getName());
        holder.icon.setImageResource(getShapeIcon(bean.getShape()));
    }

    public static class ViewHolder extends ItemCell.ViewHolder{

        private TextView name;
        private ImageView icon;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The name is read from the view with id text in
            // drawing_cell_item_resource_shape_view.
            name=itemView.findViewById(R.id.text);
            icon=itemView.findViewById(R.id.icon);
        }
    }
}
