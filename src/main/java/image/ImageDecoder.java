package image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import java.io.InputStream;

/**
 * Decodes part of an image straight from a stream.
 */
public class ImageDecoder {

    /**
     * Cuts out the region given as fractions of the image (left, top, right, bottom), subsampled
     * by a power of two while both sides stay at least minSize. Null when the stream can't be
     * decoded or the region is empty.
     */
    public static Bitmap decodeRegion(InputStream stream, float left, float top, float right, float bottom, int minSize) {
        try {
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(stream, false);
            int w = decoder.getWidth(), h = decoder.getHeight();
            Rect region = new Rect((int) (left * w), (int) (top * h), (int) Math.ceil(right * w), (int) Math.ceil(bottom * h));
            if (!region.intersect(0, 0, w, h) || region.isEmpty()) {
                decoder.recycle();
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (region.width() / (options.inSampleSize * 2) >= minSize && region.height() / (options.inSampleSize * 2) >= minSize) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap = decoder.decodeRegion(region, options);
            decoder.recycle();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }
}
