/*
 * Previews a masking resource. Each holder hosts a MaskingImageView supplied through the
 * onCreateContentView hook. Binding sets the free and VIP marks, resets the loading state and
 * points the view at the bean's preview URI.
 */
package cn.quavatro.xinyu.module.cell.resource;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.drawing.widget.MaskingImageView;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.resource.impl.ResourceMaskingBean;
import cn.quavatro.xinyu.module.cell.resource.holder.ResourceItemViewHolder;

public class ResourceMaskingItemCell extends ItemCell<ResourceMaskingBean, ResourceMaskingItemCell.ViewHolder> {

    /**
     * This is an inner class, so each holder keeps a reference to the enclosing cell instance.
     */
    public class ViewHolder extends ResourceItemViewHolder<MaskingImageView, ViewGroup> {

        public ViewHolder(@NonNull ViewGroup view, int containerId) {
            super(view, containerId);
        }

        @Override
        public MaskingImageView onCreateContentView(ViewGroup parent) {
            // The view starts on the bundled preview image with FIT_XY, so it shows something
            // before setUri is called.
            MaskingImageView view = new MaskingImageView(itemView.getContext());
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setImageResource(R.mipmap.ic_image_preview);
            return view;
        }
    }

    public int onGetContainerLayout() {
        return R.layout.drawing_cell_item_resource_container_view;
    }

    @Override
    public int getSpanCountWeight(){
        return 75;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder((ViewGroup) inflate(parent, onGetContainerLayout()), R.id.id_view_container);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, ResourceMaskingBean bean, int position) {
        // Each bind calls setLoadingStatus with false, false before setting the URI, whatever the
        // holder showed for an earlier row.
        holder.setMarkStatus(bean.isFree(),bean.isVip());
        holder.setLoadingStatus(false,false);
        holder.view.setUri(bean.getPreviewUri());
    }
}
