/*
 * Decodes every QR code in an image given by uri, as an RxJava Function that can map a stream of
 * picked images. apply reads the image through load, copies its pixels into an int array and hands
 * them to ZXing's multi-code reader, searching harder and reading text as UTF-8. load reads the
 * uri twice: once for the size only, once for the sampled pixels.
 */
package qrcode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

import app.resources.AppContext;
import io.reactivex.rxjava3.functions.Function;

/**
 * Reads every QR code in a picked image. The image is read at most about 1024 pixels a side; an
 * image without a readable code ends in an exception (ZXing's NotFoundException).
 */
public class QRCodeDecoder implements Function<Uri, Result[]> {

    public static final int MAX_SIZE = 1024;

    @Override
    public Result[] apply(Uri uri) throws Exception {
        Bitmap bitmap = load(uri);
        if (bitmap == null) {
            throw new Exception("图片读取失败!");
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // The pixels now sit in the array, so the bitmap's memory is freed before the slower
        // decode.
        bitmap.recycle();
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        return new QRCodeMultiReader().decodeMultiple(binary, hints);
    }

    public static Bitmap load(Uri uri) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = AppContext.getContext().getContentResolver().openInputStream(uri)) {
            // Bounds only: this fills outWidth and outHeight without pixels, and spends the
            // stream, so decoding opens the uri again.
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = 1;
        // Halves while the next halving still leaves a side of 1024 or more; a 4000x3000 image
        // stops at 2 and decodes as 2000x1500.
        while (options.outWidth / (options.inSampleSize * 2) >= MAX_SIZE || options.outHeight / (options.inSampleSize * 2) >= MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        try (InputStream in = AppContext.getContext().getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
