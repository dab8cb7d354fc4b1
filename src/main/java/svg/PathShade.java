package svg;

import android.graphics.Matrix;
import android.graphics.Path;

import app.icon.PathIcon;

/**
 * The outline of a PathIcon as one path: the union of all its segments, used as a single-colour
 * shape or a clip. setSize scales it from the icon's view box.
 */
public class PathShade {

    private final Path source = new Path();
    private final Path path = new Path();
    private final float viewWidth;
    private final float viewHeight;
    private float width;
    private float height;

    public PathShade(PathIcon icon) {
        this.viewWidth = icon.getWidth();
        this.viewHeight = icon.getHeight();
        this.width = viewWidth;
        this.height = viewHeight;
        for (PathIcon.Segment segment : icon.getSegments()) {
            source.addPath(segment.getPath());
        }
        path.set(source);
    }

    public boolean isReady() {
        return width > 0 && height > 0 && !path.isEmpty();
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public Path getPath() {
        return path;
    }

    public void setSize(int width, int height) {
        if (width == this.width && height == this.height || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        this.width = width;
        this.height = height;
        Matrix matrix = new Matrix();
        matrix.setScale(width / viewWidth, height / viewHeight);
        path.set(source);
        path.transform(matrix);
    }
}
