package app.text;

import com.google.gson.annotations.SerializedName;

/**
 * Drawn shape element ("cshape"): a rectangle, oval or line with fill, stroke, dashes and rounded
 * corners, drawn by ShapeLayer.
 */
public class CircleShapeElement extends ShapeElement {

    private static final long serialVersionUID = 6519005893521418765L;

    @SerializedName("rd")
    private float[] rounding;
    @SerializedName("sd")
    private float[] stroke_dashed;
    @SerializedName("pr")
    private String params;

    public CircleShapeElement() {
        super("cshape");
        setShape("rectangle");
    }

    /**
     * Corner radii, top-left, top-right, bottom-left, bottom-right; never null.
     */
    public float[] getRounding() {
        if (rounding == null || rounding.length < 4) {
            rounding = new float[4];
        }
        return rounding;
    }

    /**
     * Whether any corner is rounded.
     */
    public boolean isRoundingValid() {
        float[] r = getRounding();
        return r[0] > 0 || r[1] > 0 || r[2] > 0 || r[3] > 0;
    }

    public void setRounding(float tl, float tr, float bl, float br) {
        this.rounding = new float[]{tl, tr, bl, br};
    }

    /**
     * Dash on and off lengths, or null for a solid stroke.
     */
    public float[] getStroke_dashed() {
        return stroke_dashed;
    }

    public void setStroke_dashed(float on, float off) {
        this.stroke_dashed = on <= 0 && off <= 0 ? null : new float[]{on, off};
    }

    /**
     * Sets the dash pattern as given; null makes the stroke solid.
     */
    public void setStroke_dashed(float[] stroke_dashed) {
        this.stroke_dashed = stroke_dashed;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    @Override
    public void scale(float sx, float sy) {
        super.scale(sx, sy);
        float s = Math.min(sx, sy);
        if (rounding != null) {
            for (int i = 0; i < rounding.length; i++) rounding[i] *= s;
        }
        if (stroke_dashed != null) {
            for (int i = 0; i < stroke_dashed.length; i++) stroke_dashed[i] *= s;
        }
    }
}
