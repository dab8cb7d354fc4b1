/*
 * Groups several layers so they move, scale and rotate as one editor item. The group's own box is
 * the union of the children's rotated bounds, and computeGroupSize recomputes it whenever a layer
 * is added or removed. Each transform is applied to the group box and then passed on to every
 * child that has a drawing. The layer list is created lazily through getLayers, and children whose
 * drawing is null are skipped in every loop.
 */
package app.editor.group;

import android.graphics.RectF;

import app.drawing2.Layer;

import app.geometry.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑区图层 group
 */
public class LayerGroup extends DrawingLayer {

    /**
     * Always non-null after the first getLayers call. contain, setRotation, scale and offset read
     * it through getLayers.
     */
    private List<Layer> layers;

    public LayerGroup(String id) {
        super(id);
        setLockScale(true);
    }

    /**
     * The given list is kept as is, so addLayer and removeLayer also change the caller's list; a
     * null list leaves the group empty with its default bounds.
     */
    public LayerGroup(List<Layer> layers) {
        this("select");
        if (layers == null) {
            return;
        }
        this.layers = layers;
        this.computeGroupSize();
    }

    public boolean addLayer(Layer layer){
        if(getLayers().add(layer)){
            computeGroupSize();
            return true;
        }
        return false;
    }

    public boolean removeLayer(Layer layer) {
        if(getLayers().remove(layer)) {
            computeGroupSize();
            return true;
        }
        return false;
    }

    /**
     * Bounds are the union of each child's rotated box.
     * Children without a drawing are skipped.
     */
    public void computeGroupSize() {
        if (this.layers == null) {
            return;
        }
        // Start from an empty box that grows to cover each drawn child.
        float left = Float.MAX_VALUE, right = -Float.MAX_VALUE, top = Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
        DrawingLayer drawing;
        for (Layer layer : this.layers) {
            drawing = layer.getDrawing();
            if(drawing==null){
                continue;
            }
            RectF rect = DensityUtil.rotatedBounds(drawing.getX(), drawing.getY(), drawing.getW(), drawing.getH(), drawing.getRotation());
            left = Math.min(rect.left, left);
            right = Math.max(rect.right, right);
            top = Math.min(rect.top, top);
            bottom = Math.max(rect.bottom, bottom);
        }
        // The box is still inverted only when no child had a drawing; the previous bounds are then
        // kept. Example: child boxes (0,0)-(10,10) and (5,5)-(20,20) give resize(0, 0, 20, 20).
        if (left > right) {
            return;
        }
        this.resize(left, top, right - left, bottom - top);
    }

    @Override
    public boolean contain(DrawingLayer drawing) {
        // Matches by reference, so an equal but distinct drawing is not found.
        for (Layer layer : getLayers()) {
            if (layer.getDrawing() == drawing) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isValid() {
        return false;
    }

    /**
     * Moving the left edge is done as an offset, so every child shifts by the same amount; for
     * example, x going from 10 to 25 offsets all children by 15.
     */
    @Override
    public void setX(float x) {
        // drawing x place the left-top.
        offset(x - this.getX(), 0);
    }

    @Override
    public void setY(float y) {
        // drawing y place the left-top.
        offset(0, y - this.getY());
    }

    @Override
    public void setRotation(float rotation) {
        // The center and the old rotation are read before any child moves and before
        // super.setRotation. The delta is therefore relative to the current angle: rotating from
        // 30 to 90 turns each child by 60 and swings its center 60 degrees around the group
        // center.
        final float centerX = getCenterX();
        final float centerY = getCenterY();
        final float totalRotate = rotation - getRotation();
        // do layers rotate
        for (Layer layer : getLayers()) {
            DrawingLayer drawing = layer.getDrawing();
            if(drawing==null){
                continue;
            }
            drawing.setRotation(drawing.getRotation() + totalRotate);

            // do position rotate
            float[] rotated = DensityUtil.rotatePoint(drawing.getCenterX() - centerX, drawing.getCenterY() - centerY, totalRotate);
            // The child's top-left is rebuilt from its rotated center minus half its size, so its
            // own width and height stay the same.
            drawing.setX(rotated[0] + centerX - drawing.getW() / 2);
            drawing.setY(rotated[1] + centerY - drawing.getH() / 2);
        }
        // Updated last; doing this first would make the delta computed above zero.
        super.setRotation(rotation);
    }

    @Override
    public void scale(float sx, float sy) {
        super.scale(sx, sy);
        // Children get the same factors after the group box is scaled.
        for (Layer layer : getLayers()) {
            DrawingLayer drawing = layer.getDrawing();
            if(drawing==null){
                continue;
            }
            drawing.scale(sx, sy);
        }
    }

    @Override
    public void offset(float dx, float dy) {
        super.offset(dx, dy);
        for (Layer layer : getLayers()) {
            DrawingLayer drawing = layer.getDrawing();
            if(drawing==null){
                continue;
            }
            drawing.offset(dx, dy);
        }
    }

    public List<Layer> getLayers() {
        if(layers==null){
            layers = new ArrayList<>();
        }
        return layers;
    }

    @Override
    public void setContentValue(String contentValue) {

    }

    @Override
    public String getContentValue() {
        return null;
    }

}
