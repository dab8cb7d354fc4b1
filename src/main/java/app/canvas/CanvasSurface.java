/*
 * Operations for a drawing surface: open, lock a sized Canvas, check validity, draw, close.
 */
package app.canvas;

import android.graphics.Canvas;

public interface CanvasSurface {

    void open();

    Canvas lockCanvas(int width, int height);

    boolean isValid();

    void close();

    void draw(Canvas canvas);
}
