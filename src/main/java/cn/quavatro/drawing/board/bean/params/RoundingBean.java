/*
 * Corner rounding for a layer, made of four corner radii and a circle flag. setContentRadius and
 * setContentRadii return this so calls can be chained. isValid reports whether any rounding
 * applies.
 */
package cn.quavatro.drawing.board.bean.params;

import java.io.Serializable;

public class RoundingBean implements Serializable {

    private static final long serialVersionUID = -3965302826028878701L;

    private float topLeft;
    private float topRight;
    private float bottomLeft;
    private float bottomRight;
    private boolean circle;

    public RoundingBean() {
    }

    /**
     * Radii stay 0 here, so only the circle flag decides validity.
     */
    public RoundingBean(boolean isCircle){
        this.circle = isCircle;
    }
    public RoundingBean(float contentRadius){
        setContentRadius(contentRadius);
    }

    /**
     * A chained assignment gives all four corners the same value, e.g. 12 makes every corner 12.
     */
    public RoundingBean setContentRadius(float radius){
        this.topLeft =
                this.topRight =
                        this.bottomLeft =
                                this.bottomRight = radius;
        return this;
    }

    /**
     * Arguments run clockwise from top-left (top-left, top-right, bottom-right, bottom-left),
     * which differs from the field order; swapping the last two arguments swaps the bottom
     * corners.
     */
    public RoundingBean setContentRadii(float topLeft, float topRight, float bottomRight, float bottomLeft){
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomLeft = bottomLeft;
        this.bottomRight = bottomRight;
        return this;
    }

    public boolean isCircle() {
        return circle;
    }

    public void setCircle(boolean circle) {
        this.circle = circle;
    }

    public float getTopLeft() {
        return topLeft;
    }

    public void setTopLeft(float topLeft) {
        this.topLeft = topLeft;
    }

    public float getTopRight() {
        return topRight;
    }

    public void setTopRight(float topRight) {
        this.topRight = topRight;
    }

    public float getBottomRight() {
        return bottomRight;
    }

    public void setBottomRight(float bottomRight) {
        this.bottomRight = bottomRight;
    }

    public float getBottomLeft() {
        return bottomLeft;
    }

    public void setBottomLeft(float bottomLeft) {
        this.bottomLeft = bottomLeft;
    }

    public boolean isValid(){
        // The circle flag alone is enough; otherwise at least one radius must be positive, so
        // all-zero or all-negative radii mean no rounding.
        return isCircle() || getBottomLeft() > 0 || getBottomRight() > 0 || getTopLeft() > 0 || getTopRight() > 0;
    }
}
