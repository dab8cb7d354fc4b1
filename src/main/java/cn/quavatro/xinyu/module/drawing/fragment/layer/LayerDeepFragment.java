/*
 * Lets the user reorder the current layer in the drawing's layer list with four buttons: to
 * bottom, down one, up one and to top. initView builds the buttons and then calls moveLayer with
 * null, which only refreshes the button states. onClick routes each button's tag to moveLayer.
 * moveLayer finds the DrawingView through the hosting DrawingHost activity and moves the layer
 * within the list returned by getLayers3. It then marks as selected only the buttons whose move is
 * still possible from the layer's new index.
 */
package cn.quavatro.xinyu.module.drawing.fragment.layer;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.drawing.DrawingHost;
import app.drawing.widget.ToolbarViewHolder;
import app.drawing2.Layer;
import cn.quavatro.drawing.DrawingView;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.fragment.BottomLayerItemMenuFragment;

import java.util.List;

/**
 * 控制层由上向下的顺序。
 */
public class LayerDeepFragment extends BottomLayerItemMenuFragment {

    /**
     * Set in initView; moveLayer does nothing while upButton is null and expects all four buttons
     * to be set together.
     */
    public View upButton;
    public View topButton;
    public View downButton;
    public View bottomButton;

    @Override
    public void initView(View view) {
        // 栏目布局
        new ToolbarViewHolder(view, this).setTitleRes(R.string.string_menu_layer_deep);
        super.initView(view);
        bottomButton = addIconItem("bottom", R.string.icon_layer_deep_bottom, R.string.string_layer_deep_bottom);
        downButton = addIconItem("down", R.string.icon_layer_deep_down, R.string.string_layer_deep_down);
        upButton = addIconItem("up", R.string.icon_layer_deep_up, R.string.string_layer_deep_up);
        topButton = addIconItem("top", R.string.icon_layer_deep_top, R.string.string_layer_deep_top);
        // 初始化，判断状态
        moveLayer(null);
    }

    /**
     * A null or unknown type moves nothing and only recomputes the states. Top and bottom edit the
     * list directly by remove-then-insert and invalidate the view, while up and down go through
     * swapLayers. Example with size 4 and index 1: top moves the layer to index 3, so down and
     * bottom are selected and up and top are not.
     */
    public void moveLayer(String type) {
        Layer layer = getItem();
        DrawingView drawingView = null;
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof DrawingHost) {
            drawingView = ((DrawingHost) activity).getDrawingView();
        }
        if (drawingView != null && activity != null && upButton != null) {
            List<Layer> layers = drawingView.getLayerManager().getLayers3();
            int index = layers.indexOf(layer);
            int size = layers.size();
            upButton.setSelected(false);
            topButton.setSelected(false);
            downButton.setSelected(false);
            bottomButton.setSelected(false);
            // Every button stays unselected when the list is empty or the layer is not in it.
            if (size < 1 || index < 0) return;
            if ("top".equals(type) && index != size - 1) {
                // 置顶不处理顶部。
                layers.add(layers.remove(index)); //移除再添加
                drawingView.invalidate();
            } else if ("up".equals(type) && index < size - 1) {
                // 上移不处理顶部。
                drawingView.getLayerManager().swapLayers(index, index + 1); //交换位置
            } else if ("bottom".equals(type) && index != 0) {
                // 置底不处理底部。
                layers.add(0, layers.remove(index));
                drawingView.invalidate();
            } else if ("down".equals(type) && index > 0) {
                drawingView.getLayerManager().swapLayers(index, index - 1); //交换位置
            }
            index = layers.indexOf(layer); //重新获取index
            if (index > 0) {
                downButton.setSelected(true);
                bottomButton.setSelected(true);
            }
            if (index < size - 1) {
                upButton.setSelected(true);
                topButton.setSelected(true);
            }
        }
    }

    @Override
    public void onClick(View view) {
        String[] types = new String[]{"up", "top", "down", "bottom"};
        for (int i = 0; i < types.length; i++) {
            if (types[i].equals(view.getTag())) {
                moveLayer(types[i]);
                return;
            }
        }
        super.onClick(view);
    }
}
