package app.text;

import android.graphics.Color;
import android.util.SparseArray;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

import app.editor.group.DrawingLayer;

/**
 * Vector shape element ("shape"): an SVG file drawn from its uri, whose paths can be recoloured by
 * index, plus the fill and stroke that the drawn shapes of {@link CircleShapeElement} use.
 */
public class ShapeElement extends DrawingLayer {

    private static final long serialVersionUID = -817231658861602275L;

    @SerializedName("u")
    private String uri;
    @SerializedName("ic")
    private HashMap<String, Integer> index_colors;
    @SerializedName("sp")
    private String shape;
    @SerializedName("fc")
    private int fill = Color.TRANSPARENT;
    @SerializedName("sc")
    private int stroke_color = Color.TRANSPARENT;
    @SerializedName("sw")
    private float stroke_width;

    public ShapeElement() {
        this("shape");
    }

    public ShapeElement(String cate) {
        super(cate);
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * Colour given to the path at the index, or 0 when the path keeps its own colour.
     */
    public int getIndexColor(int index) {
        Integer color = index_colors == null ? null : index_colors.get(String.valueOf(index));
        return color == null ? 0 : color;
    }

    public void setIndexColor(int index, int color) {
        if (index_colors == null) {
            index_colors = new HashMap<>();
        }
        index_colors.put(String.valueOf(index), color);
    }

    /**
     * Takes the colour as a "#RRGGBB" or "#AARRGGBB" string.
     */
    public void setIndexColor(int index, String color) {
        setIndexColor(index, Color.parseColor(color));
    }

    /**
     * The recoloured paths, path index to colour.
     */
    public SparseArray<Integer> getIndexColors() {
        SparseArray<Integer> colors = new SparseArray<>();
        if (index_colors != null) {
            for (String key : index_colors.keySet()) {
                colors.put(Integer.parseInt(key), index_colors.get(key));
            }
        }
        return colors;
    }

    public String getShape() {
        return shape;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    public int getFill() {
        return fill;
    }

    public void setFill(int fill) {
        this.fill = fill;
    }

    public int getStroke_color() {
        return stroke_color;
    }

    public void setStroke_color(int stroke_color) {
        this.stroke_color = stroke_color;
    }

    public float getStroke_width() {
        return stroke_width;
    }

    public void setStroke_width(float stroke_width) {
        this.stroke_width = stroke_width;
    }

    @Override
    public void scale(float sx, float sy) {
        super.scale(sx, sy);
        stroke_width *= Math.min(sx, sy);
    }

    @Override
    public String getContentValue() {
        return uri;
    }

    @Override
    public void setContentValue(String value) {
        setUri(value);
    }

    /**
     * Builds a shape element centred on the canvas, a square whose side is {@code size} of the
     * canvas's shorter side, stretched to the width-over-height {@code ratio}.
     */
    public static ShapeElement create(int canvas_w, int canvas_h, String uri, float ratio, float size) {
        ShapeElement element = new ShapeElement();
        element.setUri(uri);
        if (ratio <= 0) {
            ratio = 1;
        }
        float side = Math.min(canvas_w, canvas_h) * size;
        float w = ratio >= 1 ? side : side * ratio;
        float h = ratio >= 1 ? side / ratio : side;
        element.resize((canvas_w - w) / 2f, (canvas_h - h) / 2f, w, h);
        return element;
    }
}
