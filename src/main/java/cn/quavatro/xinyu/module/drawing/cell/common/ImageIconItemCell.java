/*
 * Shows an option as a single centered icon, using the bean's int option value as the drawable
 * resource id.
 */
package cn.quavatro.xinyu.module.drawing.cell.common;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.bean.option.ImageOptionSelectBean;

import app.display.DisplayUtils;

/**
 * @Description: 图标。常用在选项列表中
 */
public class ImageIconItemCell extends ItemCell<ImageOptionSelectBean, ImageIconItemCell.ViewHolder> {


    @Override
    public void onBindViewHolder(ViewHolder vh, ImageOptionSelectBean data, int position) {
        // The option field is read as a drawable resource id, not as a numeric setting value.
        vh.image.setImageResource(data.getOption());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(ViewHolder.inflate(parent, R.layout.drawing_cell_item_option_simple_container_view));
    }

    @Override
    public int getSpanCountWeight() {
        return 75;
    }

    public static class ViewHolder extends ItemCell.ViewHolder {

        public ImageView image;

        public ViewHolder(View view) {
            super(view);

            // The image is built in code, not in the shared layout: a 36dp square centered in the
            // container through FrameLayout params, so the icon keeps that size whatever the cell
            // size.
            int defaultSize = DisplayUtils.dpToPx(36);
            ViewGroup container = view.findViewById(R.id.id_option_view_container);
            image = new ImageView(view.getContext());
            container.addView(image, new FrameLayout.LayoutParams(defaultSize, defaultSize, Gravity.CENTER));
        }
    }
}
