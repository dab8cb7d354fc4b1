package cn.quavatro.drawing.board.fresco.processors;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;

import com.facebook.imagepipeline.request.BasePostprocessor;

/**
 * Draws the image in shades of grey.
 */
public class GrayscalePostprocessor extends BasePostprocessor {

    @Override
    public void process(Bitmap destBitmap, Bitmap sourceBitmap) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0f);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        Canvas canvas = new Canvas(destBitmap);
        // The destination may hold an earlier result when postprocessors are combined.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(sourceBitmap, 0, 0, paint);
    }
}
