package app.editor.group;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Group element: a box holding child elements whose positions are relative to the group's origin.
 */
public class GroupLayer extends DrawingLayer {

    private static final long serialVersionUID = -1290557112480471021L;

    @SerializedName("l")
    private ArrayList<DrawingLayer> layers;

    public GroupLayer() {
        super("group");
    }

    /**
     * A group over the given children; the list is copied, the children are shared.
     */
    public GroupLayer(List<DrawingLayer> layers) {
        this();
        setLayers(layers);
    }

    public ArrayList<DrawingLayer> getLayers() {
        if (layers == null) {
            layers = new ArrayList<>();
        }
        return layers;
    }

    public void setLayers(List<DrawingLayer> layers) {
        this.layers = layers == null ? null : new ArrayList<>(layers);
    }

    public boolean addLayer(DrawingLayer layer) {
        return layer != null && getLayers().add(layer);
    }

    public boolean removeLayer(DrawingLayer layer) {
        return getLayers().remove(layer);
    }

    /**
     * Fits the group's box to the union of its children's rotated boxes and moves the children so
     * that the union starts at the group's origin. A group without children keeps its box.
     */
    public void computeGroupSize() {
        if (getLayers().isEmpty()) {
            return;
        }
        float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
        RectF rect = new RectF();
        Matrix matrix = new Matrix();
        for (DrawingLayer child : getLayers()) {
            if (child == null) {
                continue;
            }
            rect.set(child.getX(), child.getY(), child.getX() + child.getW(), child.getY() + child.getH());
            matrix.setRotate(child.getRotation(), rect.centerX(), rect.centerY());
            matrix.mapRect(rect);
            left = Math.min(left, rect.left);
            top = Math.min(top, rect.top);
            right = Math.max(right, rect.right);
            bottom = Math.max(bottom, rect.bottom);
        }
        if (left == Float.MAX_VALUE) {
            return;
        }
        for (DrawingLayer child : getLayers()) {
            if (child != null) {
                child.offset(-left, -top);
            }
        }
        resize(getX() + left, getY() + top, right - left, bottom - top);
    }

    /**
     * True when the element is this group, one of its children or inside a nested group.
     */
    @Override
    public boolean contain(DrawingLayer drawing) {
        if (drawing == this) {
            return true;
        }
        for (DrawingLayer child : getLayers()) {
            if (child != null && child.contain(drawing)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Children are stored relative to the group, so they scale with it about the group origin.
     */
    @Override
    public void scale(float sx, float sy) {
        super.scale(sx, sy);
        for (DrawingLayer child : getLayers()) {
            if (child != null) {
                child.scale(sx, sy);
            }
        }
    }

    /**
     * Each child is copied as its own class, so nested groups, texts and images keep their fields.
     */
    @Override
    public DrawingLayer copy() {
        GroupLayer copy = (GroupLayer) super.copy();
        copy.layers = new ArrayList<>();
        for (DrawingLayer child : getLayers()) {
            copy.layers.add(child == null ? null : child.copy());
        }
        return copy;
    }

    @Override
    public boolean isValid() {
        return super.isValid() && !getLayers().isEmpty();
    }
}
