/*
 * Shows one image preview in a grid, sized from the bean's ratio at a fixed width. Invalid or null
 * items are skipped and the holder is left as it was. The cell reports a span weight of 100.
 */
package cn.quavatro.xinyu.module.cell.common;

import android.view.ViewGroup;

import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.common.ImageDataBean;
import cn.quavatro.xinyu.module.cell.resource.holder.ImageEnginePreviewViewHolder;

import app.display.DisplayUtils;

public class ImageDataItemCell extends ItemCell<ImageDataBean, ImageEnginePreviewViewHolder> {
    /**
     * Computed once when the class loads, using the display density at that moment.
     */
    private static final int MAX_SIZE = DisplayUtils.dpToPx(120.0f);

    @Override
    public void onBindViewHolder(ImageEnginePreviewViewHolder holder, ImageDataBean item, int position) {
        if (item != null && item.isValid()) {
            String url = item.getUrl();
            int width = MAX_SIZE;
            // The ratio is width over height times 100. At 3x density the width is 360 px, and a
            // ratio of 150 gives a height of 360·100/150 = 240 px. A ratio of 0 would divide by
            // zero.
            int height = (int)(width * 100f / item.getRatio());
            holder.load(url, width, height, false, false);
        }
    }

    @Override
    public ImageEnginePreviewViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ImageEnginePreviewViewHolder((ViewGroup) inflate(parent,R.layout.drawing_cell_item_resource_container_view), R.id.id_view_container, null);
    }

    @Override
    public int getSpanCountWeight() {
        return 100;
    }
}
