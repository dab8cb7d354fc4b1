package app.shape;

import android.graphics.Path;
import android.graphics.RectF;

import app.text.CircleShapeElement;

/**
 * Rectangle with the element's corner radii, inset by half the stroke so the stroke stays inside.
 */
public class RectangleDrawer extends ShapeDrawer {

    @Override
    public void buildPath(Path path, CircleShapeElement element) {
        float inset = element.getStroke_width() / 2f;
        RectF rect = new RectF(inset, inset, element.getContentW() - inset, element.getContentH() - inset);
        float[] r = element.getRounding();
        path.addRoundRect(rect, new float[]{r[0], r[0], r[1], r[1], r[3], r[3], r[2], r[2]}, Path.Direction.CW);
    }
}
