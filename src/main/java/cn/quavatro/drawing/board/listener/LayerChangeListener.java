/*
 * Callback reporting a layer's size and translation, with flags saying which changed.
 */
package cn.quavatro.drawing.board.listener;

import cn.quavatro.drawing.board.layer.LayerView;

/**
 * 当图层有任何变化时触发
 */

public interface LayerChangeListener {
    void onLayerChange(LayerView layer, int width, int height, float transX, float transY, boolean sizeChange, boolean tranChange);
}
