/*
 * Previews a layer resource in the shared resource container, loading it at 120 dp wide with a
 * height taken from the layer's ratio. The request config stays null unless a subclass overrides
 * the factory, which runs during field initialization.
 */
package cn.quavatro.xinyu.module.cell.resource;

import android.view.ViewGroup;

import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.resource.impl.ResourceLayerBean;
import cn.quavatro.xinyu.module.cell.resource.holder.ImageEnginePreviewViewHolder;

import app.display.DisplayUtils;

import app.image2.ImageLoader;

public class ResourceLayerItemCell extends ItemCell<ResourceLayerBean, ImageEnginePreviewViewHolder> {

    private static final int MAX_SIZE = DisplayUtils.dp2px(120);
    private final ImageLoader.ImageRequest _image_config = onCreateItemCellImageConfig();


    public int onGetContainerLayout() {
        return R.layout.drawing_cell_item_resource_container_view;
    }

    public ImageLoader.ImageRequest onCreateItemCellImageConfig(){
        return null;
    }

    @Override
    public int getSpanCountWeight(){
        return 75;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ImageEnginePreviewViewHolder((ViewGroup) inflate(parent, onGetContainerLayout()), R.id.id_view_container, _image_config);
    }

    @Override
    public void onBindViewHolder(ImageEnginePreviewViewHolder holder, ResourceLayerBean bean, int position) {
        try {
            int width = MAX_SIZE;
            // The ratio is a percentage of the width: at 3x density, 360 px wide with ratio 200
            // gives 180 px high. A zero ratio would throw ArithmeticException before load, and the
            // catch swallows it, so nothing is loaded.
            int height = MAX_SIZE * 100 / bean.getRatio();
            holder.load(bean, width, height);
        }catch (Exception e){
        }
    }
}
