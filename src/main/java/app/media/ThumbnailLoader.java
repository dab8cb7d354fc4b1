/*
 * Rx function that turns an image URI string into a square thumbnail with sides of length size. It
 * decodes through ImageCompressor at 1.5 times the target size, crops the largest centered square,
 * and draws that onto a white RGB_565 bitmap of exactly size by size.
 */
package app.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;

import app.manager.ServiceLocator;

import io.reactivex.rxjava3.annotations.NonNull;

import app.image.ImageCompressor;

import io.reactivex.rxjava3.functions.Function;

public class ThumbnailLoader implements Function<String, Bitmap> {

    public final int size;

    public ThumbnailLoader(int size) {
        this.size = size;
    }

    @Override
    public Bitmap apply(@NonNull String input) throws Exception {
        // Null or empty input returns null rather than throwing.
        if (TextUtils.isEmpty(input)) {
            return null;
        }
        ImageCompressor compressor = ServiceLocator.get(ImageCompressor.class);
        // The decode is requested at 1.5 times the target, so size 200 asks for 300 by 300. The
        // square crop is then scaled down to the target when drawn.
        Bitmap source = compressor.decode(Uri.parse(input),
                (int)(size * 1.5f), (int)(size * 1.5f), 80, Bitmap.CompressFormat.PNG);
        if (source == null) {
            return null;
        }
        // Center crop: a 400 by 300 source gives cropSize 300, left (400-300)/2=50 and top 0, so
        // the bounds are 50,0 to 350,300.
        int cropSize = Math.min(source.getWidth(), source.getHeight());
        Rect cropBounds = new Rect();
        cropBounds.left = (source.getWidth() - cropSize) / 2;
        cropBounds.top = (source.getHeight() - cropSize) / 2;
        cropBounds.right = cropBounds.left + cropSize;
        cropBounds.bottom = cropBounds.top + cropSize;

        Bitmap dest = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(dest);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(source, cropBounds, new Rect(0, 0, size, size), new Paint());
        // The decoded source is freed here, and the caller owns the returned bitmap.
        source.recycle();

        return dest;
    }

}
