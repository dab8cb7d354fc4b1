package app.shape;

import android.graphics.Path;
import android.graphics.RectF;

import app.text.CircleShapeElement;

/**
 * Oval filling the content box, inset by half the stroke.
 */
public class OvalDrawer extends ShapeDrawer {

    @Override
    public void buildPath(Path path, CircleShapeElement element) {
        float inset = element.getStroke_width() / 2f;
        path.addOval(new RectF(inset, inset, element.getContentW() - inset, element.getContentH() - inset), Path.Direction.CW);
    }
}
