/*
 * Keeps a list of page layers and a GroupLayer element whose box covers all of them, and passes
 * edits of that box on to each layer. The constructor drops null entries and then fits the box.
 * moveBy shifts every layer and the box by the same amount. setBounds scales every layer relative
 * to the stored box before replacing it, so the box must match the layers when it is called.
 * Alpha, lock and visibility changes go to the layers only, not to the box element.
 */
package app.drawing2;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.editor.group.DrawingLayer;
import app.editor.group.GroupLayer;

/**
 * Several layers picked together: a box around them that moves and scales them as one, while they
 * stay where they are in the page. It draws nothing itself; the page draws the layers.
 */
public class SelectionLayer extends Layer<GroupLayer> {

    public final List<Layer> layers = new ArrayList<>();

    public SelectionLayer(@NonNull List<Layer> layers) {
        // The GroupLayer is created empty and the layers' elements are never added to it; it
        // serves only to hold the selection box.
        super(new GroupLayer());
        for (Layer layer : layers) {
            if (layer != null) {
                this.layers.add(layer);
            }
        }
        updateBounds();
    }

    public List<Layer> getLayers() {
        return layers;
    }

    /**
     * Fits the box to the union of the layers' rotated boxes.
     */
    public void updateBounds() {
        // Starting from the extremes lets the first layer set all four edges; with no layers the
        // edges stay unchanged, which the check below detects.
        float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
        RectF rect = new RectF();
        Matrix matrix = new Matrix();
        for (Layer layer : layers) {
            DrawingLayer e = layer.getElement();
            rect.set(e.getX(), e.getY(), e.getX() + e.getW(), e.getY() + e.getH());
            // Rotating about the box centre gives the true on-page extent, e.g. a 100×50 box at
            // (0,0) turned 90° spans left 25, top -25, right 75, bottom 75.
            matrix.setRotate(e.getRotation(), rect.centerX(), rect.centerY());
            matrix.mapRect(rect);
            left = Math.min(left, rect.left);
            top = Math.min(top, rect.top);
            right = Math.max(right, rect.right);
            bottom = Math.max(bottom, rect.bottom);
        }
        if (left == Float.MAX_VALUE) {
            // An empty selection gets a zero-size box at the origin instead of an inverted one.
            element.resize(0, 0, 0, 0);
        } else {
            element.resize(left, top, right - left, bottom - top);
        }
    }

    @Override
    public void drawContent(Canvas canvas, boolean fullRender, GroupLayer element, Paint paint, Map<String, String> args) {
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public void moveBy(float dx, float dy) {
        for (Layer layer : layers) {
            layer.moveBy(dx, dy);
        }
        // Offsetting the stored box directly keeps it in step without running updateBounds again.
        element.offset(dx, dy);
    }

    /**
     * Scales every layer's box about the selection's origin to fill the new box.
     */
    @Override
    public void setBounds(float x, float y, float w, float h) {
        // A zero width or height keeps the factor at 1 to avoid dividing by zero. E.g. old box
        // (10,10,100,50), new (10,10,200,50): sx = 2, so a layer at x = 60, w = 20 moves to 10 +
        // 50·2 = 110 with w = 40.
        float sx = element.getW() > 0 ? w / element.getW() : 1;
        float sy = element.getH() > 0 ? h / element.getH() : 1;
        float ox = element.getX(), oy = element.getY();
        for (Layer layer : layers) {
            DrawingLayer e = layer.getElement();
            layer.setBounds(x + (e.getX() - ox) * sx, y + (e.getY() - oy) * sy, e.getW() * sx, e.getH() * sy);
        }
        element.resize(x, y, w, h);
    }

    @Override
    public void setAlpha(float alpha) {
        for (Layer layer : layers) {
            layer.setAlpha(alpha);
        }
    }

    @Override
    public void setLock(boolean lock) {
        for (Layer layer : layers) {
            layer.setLock(lock);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        for (Layer layer : layers) {
            layer.setVisible(visible);
        }
    }
}
