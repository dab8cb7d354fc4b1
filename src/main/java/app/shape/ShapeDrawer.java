package app.shape;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import app.text.CircleShapeElement;

/**
 * Draws one kind of shape of a CircleShapeElement in its content box: prepare builds the outline
 * from the element's size, draw fills and strokes it with the element's colours.
 */
public abstract class ShapeDrawer {

    public final Path path = new Path();
    public boolean prepared;

    public boolean isPrepared() {
        return prepared;
    }

    public void reset() {
        path.reset();
        prepared = false;
    }

    public void prepare(CircleShapeElement element) {
        path.reset();
        if (element != null) {
            buildPath(path, element);
        }
        prepared = true;
    }

    /**
     * Builds the outline for the element's content box.
     */
    public abstract void buildPath(Path path, CircleShapeElement element);

    public void draw(Canvas canvas, Paint paint, CircleShapeElement element) {
        int alpha = paint.getAlpha();
        if (element.getFill() != 0 && fills()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(element.getFill());
            paint.setAlpha(alpha * android.graphics.Color.alpha(element.getFill()) / 255);
            canvas.drawPath(path, paint);
        }
        if (element.getStroke_width() > 0 && element.getStroke_color() != 0) {
            float[] dashed = element.getStroke_dashed();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(element.getStroke_width());
            paint.setColor(element.getStroke_color());
            paint.setAlpha(alpha * android.graphics.Color.alpha(element.getStroke_color()) / 255);
            paint.setPathEffect(dashed != null ? new DashPathEffect(dashed, 0) : null);
            canvas.drawPath(path, paint);
            paint.setPathEffect(null);
        }
        paint.setAlpha(alpha);
    }

    /**
     * Whether the shape has an inside to fill; a line has none.
     */
    public boolean fills() {
        return true;
    }
}
