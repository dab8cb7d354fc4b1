package app.style;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Shadow of a text element: blur radius, offset and colour, read from the element's JSON (keys r,
 * dx, dy and c; the colour is black when c is missing).
 */
public class TextShadow implements Serializable {

    private static final long serialVersionUID = -3021649185034728840L;

    @SerializedName("r")
    private float radius;
    @SerializedName("dx")
    private float dx;
    @SerializedName("dy")
    private float dy;
    @SerializedName("c")
    private int color = Color.BLACK;

    public float getRadius() {
        return radius;
    }

    public float getDx() {
        return dx;
    }

    public float getDy() {
        return dy;
    }

    public int getColor() {
        return color;
    }

    /**
     * Scales radius and offset with the text.
     */
    public void scale(float s) {
        radius *= s;
        dx *= s;
        dy *= s;
    }
}
