/*
 * Wraps a LayerGroup as a layer that draws nothing itself and passes its work on to its member
 * layers. Commands and refreshes go to each non-null child, and resizing rescales every child's
 * model about the group's center. When the group has no parent of its own, it reports the parent
 * of its first child instead.
 */
package app.drawing2;

import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import app.editor.group.LayerGroup;

import java.util.Map;

/**
 * 组合图层
 */
public class GroupLayer2 extends Layer<LayerGroup> {

    public GroupLayer2(@NonNull LayerGroup group) {
        super(group);
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public void drawContent(Canvas canvas, boolean fullRender, LayerGroup layer, Paint paint, Map<String, String> valArray) {

    }

    @Override
    public void onCommand(String cmd, int val) {
        //修改组合图层中的每个图层
        for (Layer layer : getModel().getLayers()) {
            if (layer == null) continue;
            layer.onCommand(cmd, val);
        }
    }

    @Override
    public boolean setValue(String uuid) {
        return false;
    }

    @Override
    public void refresh() {
        for (Layer layer : getModel().getLayers()) {
            if (layer == null) continue;
            layer.refresh();
        }
        // Children are refreshed before the group itself is redrawn.
        redraw();
    }

    @Override
    public void setBounds(float x, float y, float w, float h) {
        LayerGroup group = getModel();
        // Each factor is the new size over the group's size read before super.setBounds updates
        // it. For example, a width of 100 resized to 200 gives sx = 2. A zero width or height
        // yields an infinite or NaN factor.
        float sx = w / group.getW();
        float sy = h / group.getH();
        float centerX = group.getCenterX();
        float centerY = group.getCenterY();
        super.setBounds(x, y, w, h);
        Layer layer = null;
        //修改组合图层中的每个图层
        for (int i = 0, size = group.getLayers().size(); i < size; i++) {
            layer = group.getLayers().get(i);
            if (layer == null) continue;
            // Each child keeps its offset from the captured center, scaled by the factors. With
            // centerX 50 and a child at x 60, sx 2 moves the child to 50 + 10 * 2 = 70, and its
            // own size is scaled by the same factors.
            float delta_x = layer.getModel().getX() - centerX;
            float delta_y = layer.getModel().getY() - centerY;
            x = centerX + delta_x * sx;
            y = centerY + delta_y * sy;
            layer.getModel().scale(sx, sy);
            layer.getModel().setX(x);
            layer.getModel().setY(y);
            layer.updateTransform();
        }
        if (layer != null && layer.parent() != null) layer.parent().addChild(layer);
    }

    @Override
    public LayerNode parent() {
        LayerNode node = super.parent();
        if (node == null && getModel().getLayers().size() > 0) {
            node = getModel().getLayers().get(0).parent();
        }
        return node;
    }

    public void addLayer(Layer layer) { getModel().addLayer(layer); }
    public boolean containsLayer(Layer layer) { return getModel().getLayers().contains(layer); }
    public void removeLayer(Layer layer) { getModel().removeLayer(layer); }
}
