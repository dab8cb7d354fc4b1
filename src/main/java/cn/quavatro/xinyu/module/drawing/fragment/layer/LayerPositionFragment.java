/*
 * Nudges the current layer one unit at a time with four arrow keys. initView registers this
 * fragment as the touch listener of each key. Both the press and the tap callbacks pass the key's
 * view id to moveLayerByKey, which turns it into a one-step offset.
 */
package cn.quavatro.xinyu.module.drawing.fragment.layer;

import android.view.View;

import app.drawing.widget.ToolbarViewHolder;
import app.drawing2.DrawableLayer;
import app.drawing2.Layer;
import app.drawing2.LayerContainer;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.fragment.BottomLayerFragment;
import cn.quavatro.xinyu.module.widget.key.ImageTextKeyView;
import cn.quavatro.xinyu.module.widget.key.KeyTouchHandler;

/**
 * 图层移动操作栏目
 */
public class LayerPositionFragment extends BottomLayerFragment implements KeyTouchHandler.KeyTouchListener {

    @Override
    public int getLayoutId() {
        return R.layout.drawing_bottom_fragment_layer_position;
    }

    @Override
    public void initView(View view) {
        // 栏目布局
        new ToolbarViewHolder(view, this).setTitleRes(R.string.string_menu_layer_move);
        int[] ids = new int[]{R.id.left_key, R.id.top_key, R.id.right_key, R.id.bottom_key};
        for (int id : ids) {
            ImageTextKeyView keyView = view.findViewById(id);
            keyView.setKeyTouchListener(this);
        }
    }

    /**
     * Maps the key id to a unit offset; for example, the left key gives (-1, 0), and unknown ids
     * return before the layer is touched. A missing layer or a DrawableLayer is not moved. After
     * moveBy, the layer is passed to addLayers on the container from findLayer(false), if one is
     * found.
     */
    public void moveLayerByKey(int tag) {
        int x = 0, y = 0;
        switch (tag) {
            case R.id.top_key:
                y = -1;
                break;
            case R.id.left_key:
                x = -1;
                break;
            case R.id.right_key:
                x = 1;
                break;
            case R.id.bottom_key:
                y = 1;
                break;
            default:
                return;
        }
        Layer layer = getItem();
        if (layer == null || layer instanceof DrawableLayer) return;
        layer.moveBy(x, y);
        LayerContainer layerContainer = findLayer(false);
        if (layerContainer != null) layerContainer.addLayers(layer);
    }

    @Override
    public void onKeyPress(View view, boolean state) {
        moveLayerByKey(view.getId());
    }

    @Override
    public boolean onKeyTap(View view) {
        moveLayerByKey(view.getId());
        return true;
    }
}
