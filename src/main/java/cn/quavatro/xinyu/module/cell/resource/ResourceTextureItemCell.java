/*
 * Shows a texture resource as a fixed-size preview tile. It inflates the container layout and
 * wraps it in an ImageEnginePreviewViewHolder built without an image request. On bind it asks the
 * holder to load the bean's preview at MAX_SIZE by MAX_SIZE.
 */
package cn.quavatro.xinyu.module.cell.resource;

import android.view.ViewGroup;

import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.resource.impl.ResourceTextureBean;
import cn.quavatro.xinyu.module.cell.resource.holder.ImageEnginePreviewViewHolder;

import app.display.DisplayUtils;

public class ResourceTextureItemCell extends ItemCell<ResourceTextureBean, ImageEnginePreviewViewHolder> {

    private static final int MAX_SIZE=DisplayUtils.dp2px(120);

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // A null request leaves the holder to build its default center-crop image view.
        return new ImageEnginePreviewViewHolder((ViewGroup)inflate(parent,onGetContainerLayout()),R.id.id_view_container,null);
    }

    @Override
    public void onBindViewHolder(ImageEnginePreviewViewHolder holder, ResourceTextureBean data, int position) {
        holder.load(data, MAX_SIZE, MAX_SIZE);
    }

    @Override
    public int getSpanCountWeight() {
        return 75;
    }

    public int onGetContainerLayout(){
        return R.layout.drawing_cell_item_resource_container_view;
    }

}
