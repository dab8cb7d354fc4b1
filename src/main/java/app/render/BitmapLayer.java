/*
 * Offscreen surface backed by an ARGB_8888 bitmap. lockCanvas recycles any previous bitmap and
 * returns a canvas on a new one of the requested size, draw copies it at the origin, and open
 * discards it. isValid reports whether a bitmap exists.
 */
package app.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.resources.AppContext;

import app.canvas.CanvasSurface;

public class BitmapLayer implements CanvasSurface {

    public Bitmap bitmap = null;
    public Paint paint = null;

    @Override
    public void open() {
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }

    @Override
    public void close() {

    }

    @Override
    public Canvas lockCanvas(int width, int height) {
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Giving the bitmap the display density keeps drawBitmap from rescaling it on canvases
        // that use that density.
        bitmap.setDensity(AppContext.getContext().getResources().getDisplayMetrics().densityDpi);
        return new Canvas(bitmap);
    }

    @Override
    public void draw(Canvas canvas) {
        if (null == paint) {
            // The paint is created once, on first draw, and reused after that.
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        // Needs a bitmap from lockCanvas; callers check isValid first.
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
    }

    @Override
    public boolean isValid() {
        return bitmap != null;
    }
}
