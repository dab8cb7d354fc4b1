package app.shape;

import android.graphics.Path;

import app.text.CircleShapeElement;

/**
 * Horizontal line through the middle of the content box; only stroked.
 */
public class LineDrawer extends ShapeDrawer {

    @Override
    public void buildPath(Path path, CircleShapeElement element) {
        float y = element.getContentH() / 2f;
        path.moveTo(0, y);
        path.lineTo(element.getContentW(), y);
    }

    @Override
    public boolean fills() {
        return false;
    }
}
