package app.icon;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.List;

/**
 * A vector icon decoded from an SVG document: the size of its view box and the paths it paints,
 * in document order. setSize scales every path (and stroke width) from the view box to a new size,
 * and getWidth/getHeight then answer that size.
 */
public class PathIcon {

    public final float viewWidth;
    public final float viewHeight;
    private float width;
    private float height;
    private final List<Segment> segments;

    public PathIcon(float viewWidth, float viewHeight, List<Segment> segments) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.width = viewWidth;
        this.height = viewHeight;
        this.segments = segments;
    }

    /**
     * An icon without a view box or without paths has nothing to draw.
     */
    public boolean isValid() {
        return width > 0 && height > 0 && segments != null && !segments.isEmpty();
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public List<Segment> getSegments() {
        return segments;
    }

    /**
     * Scales the paths from the view box to width x height. Each call starts from the decoded
     * paths, so repeated calls do not compound.
     */
    public void setSize(int width, int height) {
        if (width == this.width && height == this.height || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        this.width = width;
        this.height = height;
        float sx = width / viewWidth;
        float sy = height / viewHeight;
        Matrix matrix = new Matrix();
        matrix.setScale(sx, sy);
        for (int i = 0, size = segments.size(); i < size; i++) {
            Segment segment = segments.get(i);
            segment.path.set(segment.source);
            segment.path.transform(matrix);
            if (segment.stroke != null) {
                segment.stroke.width = segment.stroke.sourceWidth * Math.min(sx, sy);
            }
        }
    }

    /**
     * One painted path: its fill colour (0 for no fill) and its stroke, if any.
     */
    public static class Segment {
        private final Path source;
        private final Path path;
        private final int fillColor;
        public final Stroke stroke;

        public Segment(Path path, int fillColor, Stroke stroke) {
            this.source = path;
            this.path = new Path(path);
            this.fillColor = fillColor;
            this.stroke = stroke;
        }

        public Path getPath() {
            return path;
        }

        public int getFillColor() {
            return fillColor;
        }

        public boolean hasStroke() {
            return stroke != null && stroke.color != 0 && stroke.width > 0;
        }
    }

    /**
     * A segment's stroke. A null cap or join means the SVG default (butt, miter); dashes are the
     * stroke-dasharray lengths.
     */
    public static class Stroke {
        public final int color;
        public final float sourceWidth;
        public float width;
        public final Paint.Cap cap;
        public final Paint.Join join;
        public final float[] dashes;

        public Stroke(int color, float width, Paint.Cap cap, Paint.Join join, float[] dashes) {
            this.color = color;
            this.sourceWidth = width;
            this.width = width;
            this.cap = cap;
            this.join = join;
            this.dashes = dashes;
        }
    }
}
