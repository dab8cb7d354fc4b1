/*
 * Toggles horizontal and vertical flipping of the current layer from two icon buttons. initView
 * shows the icon glyph that matches the layer's current flip flags. onClick inverts one flag
 * through setFlipX or setFlipY and swaps that icon to match, using the b glyph for a flipped axis
 * and the a glyph for an unflipped one.
 */
package cn.quavatro.xinyu.module.drawing.fragment.layer;

import android.view.View;
import android.widget.TextView;

import app.drawing.widget.ToolbarViewHolder;
import app.drawing2.Layer;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.fragment.BottomLayerItemMenuFragment;

/**
 * 图层翻转实现
 */
public class LayerFlipFragment extends BottomLayerItemMenuFragment<Layer> {

    public TextView horizontalFlipIcon;
    public TextView verticalFlipIcon;

    @Override
    public void initView(View view) {
        new ToolbarViewHolder(view, this).setTitleRes(R.string.string_layer_flip);
        super.initView(view);
        this.horizontalFlipIcon = addIconItem("horizontal_flip", R.string.icon_layer_horizontal_flip_a, R.string.string_layer_horizontal_flip).findViewById(R.id.icon);
        this.verticalFlipIcon = addIconItem("vertical_flip", R.string.icon_layer_vertical_flip_a, R.string.string_layer_vertical_flip).findViewById(R.id.icon);
        // Without a layer, the icons keep the unflipped a glyphs passed to addIconItem.
        Layer layer = getItem();
        if (layer == null) return;
        horizontalFlipIcon.setText(layer.getConfig().isFlipX() ? R.string.icon_layer_horizontal_flip_b : R.string.icon_layer_horizontal_flip_a);
        verticalFlipIcon.setText(layer.getConfig().isFlipY() ? R.string.icon_layer_vertical_flip_b : R.string.icon_layer_vertical_flip_a);
    }

    @Override
    public void onClick(View view) {
        Layer layer = getItem();
        if (layer == null) return;
        // Each toggle reads the flag from the layer's config rather than from the icon, so a click
        // always inverts the layer's stored state; clicks on any other view go to the superclass.
        if ("horizontal_flip".equals(view.getTag())) {
            boolean state = !layer.getConfig().isFlipX();
            layer.setFlipX(state);
            horizontalFlipIcon.setText(state ? R.string.icon_layer_horizontal_flip_b : R.string.icon_layer_horizontal_flip_a);
        } else if ("vertical_flip".equals(view.getTag())) {
            boolean state = !layer.getConfig().isFlipY();
            layer.setFlipY(state);
            verticalFlipIcon.setText(state ? R.string.icon_layer_vertical_flip_b : R.string.icon_layer_vertical_flip_a);
        } else {
            super.onClick(view);
        }
    }
}
