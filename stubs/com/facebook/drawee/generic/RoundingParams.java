// Stand-in for Fresco's com.facebook.drawee.generic.RoundingParams: circle or corner radii, border, overlay and padding.
package com.facebook.drawee.generic;

import android.graphics.Path;
import android.graphics.RectF;

import java.util.Arrays;

public class RoundingParams {

    private boolean roundAsCircle;
    private float[] cornersRadii;
    private int overlayColor;
    private float borderWidth;
    private int borderColor;
    private float padding;

    public RoundingParams setRoundAsCircle(boolean roundAsCircle) {
        this.roundAsCircle = roundAsCircle;
        return this;
    }

    public boolean getRoundAsCircle() {
        return roundAsCircle;
    }

    public RoundingParams setCornersRadius(float radius) {
        if (cornersRadii == null) {
            cornersRadii = new float[8];
        }
        Arrays.fill(cornersRadii, radius);
        return this;
    }

    /**
     * Top-left, top-right, bottom-right, bottom-left.
     */
    public RoundingParams setCornersRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        return setCornersRadii(new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft});
    }

    /**
     * Eight values, an x/y pair per corner from the top-left clockwise.
     */
    public RoundingParams setCornersRadii(float[] radii) {
        if (cornersRadii == null) {
            cornersRadii = new float[8];
        }
        // A shorter array throws ArrayIndexOutOfBoundsException and a longer one has its extra
        // values ignored; Fresco rejects any length other than eight with
        // IllegalArgumentException.
        System.arraycopy(radii, 0, cornersRadii, 0, 8);
        return this;
    }

    public float[] getCornersRadii() {
        return cornersRadii;
    }

    public RoundingParams setOverlayColor(int overlayColor) {
        this.overlayColor = overlayColor;
        return this;
    }

    public int getOverlayColor() {
        return overlayColor;
    }

    public RoundingParams setBorder(int color, float width) {
        this.borderColor = color;
        // A negative width is stored without a check; Fresco rejects it with
        // IllegalArgumentException.
        this.borderWidth = width;
        return this;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public RoundingParams setPadding(float padding) {
        this.padding = padding;
        return this;
    }

    public float getPadding() {
        return padding;
    }

    /**
     * The rounded outline within the bounds, moved in by inset on every side.
     */
    Path buildPath(RectF bounds, float inset) {
        Path path = new Path();
        RectF rect = new RectF(bounds);
        rect.inset(inset, inset);
        if (roundAsCircle) {
            path.addCircle(rect.centerX(), rect.centerY(), Math.min(rect.width(), rect.height()) / 2, Path.Direction.CW);
        } else if (cornersRadii != null) {
            float[] radii = new float[8];
            for (int i = 0; i < 8; i++) {
                radii[i] = Math.max(cornersRadii[i] - inset, 0);
            }
            path.addRoundRect(rect, radii, Path.Direction.CW);
        } else {
            path.addRect(rect, Path.Direction.CW);
        }
        return path;
    }
}
