/*
 * Holds the blur radius, offset and colour of one text shadow. It is filled either by the
 * four-value constructor or by the empty constructor plus setters. The colour has a getter but no
 * setter, so a shadow made with the empty constructor keeps colour 0.
 */
package cn.quavatro.drawing.board.bean.params;

import java.io.Serializable;

/**
 * A text shadow: blur radius, offset and colour, as TextView.setShadowLayer takes them.
 */
public class ShadowBean implements Serializable {

    private static final long serialVersionUID = 6158927043160782215L;

    private float radius;
    private float dx;
    private float dy;
    private int color;

    /**
     * Every value starts at 0.
     */
    public ShadowBean() {
    }

    public ShadowBean(float radius, float dx, float dy, int color) {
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
}
