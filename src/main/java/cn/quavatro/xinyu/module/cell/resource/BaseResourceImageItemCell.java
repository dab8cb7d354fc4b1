/*
 * Base for grid cells that preview an image resource inside a shared container layout. Each holder
 * gets the request config built once per cell. Binding sizes the preview to a fixed 120 dp width
 * and a height that subclasses may derive from the bean's ratio.
 */
package cn.quavatro.xinyu.module.cell.resource;

import android.view.ViewGroup;

import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.resource.impl.ResourceImageBean;
import cn.quavatro.xinyu.module.cell.resource.holder.ImageEnginePreviewViewHolder;

import app.display.DisplayUtils;

import app.image2.ImageLoader;

public abstract class BaseResourceImageItemCell<T extends ResourceImageBean> extends ItemCell<T, ImageEnginePreviewViewHolder> {
    private static final int MAX_SIZE = DisplayUtils.dp2px(120);

    /**
     * Built during field initialization by the overridable factory, so an override runs before any
     * subclass fields are set and must not read them.
     */
    private final ImageLoader.ImageRequest _image_config=onCreateItemCellImageConfig();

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
        return new ImageEnginePreviewViewHolder((ViewGroup) inflate(parent, onGetContainerLayout()), R.id.id_view_container,_image_config);
    }

    public abstract boolean isUseRatio();

    @Override
    public void onBindViewHolder(ImageEnginePreviewViewHolder holder, T bean, int position) {
        // Exceptions from getRatio or load are caught and dropped, so a failing bean does not
        // propagate out of binding.
        try {
            int width = MAX_SIZE;
            // The ratio is read as a percentage, where 100 gives a square. At 3x density MAX_SIZE
            // is 360 px, so ratio 150 gives height 240. getRatio reads a zero ratio as 100, a square.
            int height = isUseRatio()?MAX_SIZE * 100 / bean.getRatio():MAX_SIZE;
            holder.load(bean, width, height);
        }catch (Exception e){}
    }
}
