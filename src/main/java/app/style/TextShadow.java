package app.style;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Shadow of a text element: blur radius, offset and colour.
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

    public TextShadow() {
    }

    public TextShadow(float radius, float dx, float dy, int color) {
        this.radius = radius;
        this.dx = dx;
        this.dy = dy;
        this.color = color;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public float getDx() {
        return dx;
    }

    public void setDx(float dx) {
        this.dx = dx;
    }

    public float getDy() {
        return dy;
    }

    public void setDy(float dy) {
        this.dy = dy;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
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
