package image.bitmap;

import android.graphics.Bitmap;

/**
 * Trims a cut-out to its content: the result is the smallest rectangle holding every pixel that
 * is not fully transparent. A bitmap with no such pixel comes back as it is.
 */
public class BitmapConverter {

    public Bitmap apply(Bitmap source) {
        int w = source.getWidth(), h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int left = w, top = h, right = -1, bottom = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if ((pixels[y * w + x] >>> 24) != 0) {
                    if (x < left) left = x;
                    if (x > right) right = x;
                    if (y < top) top = y;
                    bottom = y;
                }
            }
        }
        if (right < 0) {
            return source;
        }
        return Bitmap.createBitmap(source, left, top, right - left + 1, bottom - top + 1);
    }
}
