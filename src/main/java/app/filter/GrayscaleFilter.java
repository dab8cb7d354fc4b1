/*
 * Produces a grayscale copy of a bitmap by drawing it through a color matrix with saturation zero.
 * The level is fixed at 0 because nothing here can be adjusted.
 */
package app.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import app.image.filter.ImageFilter;

public class GrayscaleFilter extends ImageFilter {

    public GrayscaleFilter() {
        super(0);
    }

    @Override
    public Bitmap transform(Bitmap orig) {
        // The source is left untouched; a new ARGB_8888 bitmap of the same size is returned.
        Bitmap bitmap = Bitmap.createBitmap(orig.getWidth(), orig.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        ColorMatrix saturationMatrix = new ColorMatrix();
        saturationMatrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(saturationMatrix));
        canvas.drawBitmap(orig, 0, 0, paint);
        return bitmap;
    }
}
