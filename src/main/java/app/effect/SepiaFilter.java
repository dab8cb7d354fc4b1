/*
 * Builds a 4×5 colour matrix whose RGB block is blended from identity to fixed sepia weights by
 * intensity/100. The original is then drawn through that matrix onto a new ARGB_8888 bitmap, and
 * the input bitmap is left unchanged.
 */
package app.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import app.image.filter.ImageFilter;

/**
 * Old-photo brown tone. The level (0..100) blends from the original colours to full sepia.
 */
public class SepiaFilter extends ImageFilter {

    public SepiaFilter(int level) {
        super(level);
    }

    @Override
    public Bitmap transform(Bitmap orig) {
        float f = intensity / 100f;
        float[] sepia = {
                0.393f, 0.769f, 0.189f,
                0.349f, 0.686f, 0.168f,
                0.272f, 0.534f, 0.131f};
        float[] m = new float[20];
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                float identity = row == col ? 1f : 0f;
                // Each ColorMatrix row is five wide (R, G, B, A, offset), hence row * 5. At f =
                // 0.5 red keeps 1 + (0.393 − 1)·0.5 = 0.6965 of itself.
                m[row * 5 + col] = identity + (sepia[row * 3 + col] - identity) * f;
            }
        }
        // Index 18 is alpha-to-alpha; without it every output pixel would have zero alpha.
        m[18] = 1f;
        Bitmap bitmap = Bitmap.createBitmap(orig.getWidth(), orig.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(m)));
        new Canvas(bitmap).drawBitmap(orig, 0, 0, paint);
        return bitmap;
    }
}
