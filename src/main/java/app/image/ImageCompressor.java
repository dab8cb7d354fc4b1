package app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import app.resources.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Shrinks images to a bounding box and, where a byte limit is given, re-encodes them until the
 * encoded image fits it: first lowering the JPEG quality down to 50, then scaling by 0.8 each step.
 * Reads files and content uris; every method answers null or false when the image can't be read.
 */
public class ImageCompressor {

    public static InputStream open(Uri uri) throws Exception {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return new java.io.FileInputStream(uri.getPath());
        }
        return AppContext.getContext().getContentResolver().openInputStream(uri);
    }

    /**
     * Reads only the header: outWidth, outHeight and outMimeType of the options.
     */
    public BitmapFactory.Options decodeBounds(InputStream in) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);
        return options;
    }

    /**
     * Decodes the image so that it fits maxWidth by maxHeight, keeping its aspect ratio. It is
     * first subsampled by a power of two, then scaled down to the box.
     */
    public Bitmap decodeBitmap(Uri uri, int maxWidth, int maxHeight) {
        if (uri == null) {
            return null;
        }
        BitmapFactory.Options options;
        try (InputStream in = open(uri)) {
            options = decodeBounds(in);
        } catch (Exception e) {
            return null;
        }
        int width = options.outWidth, height = options.outHeight;
        if (width <= 0 || height <= 0) {
            return null;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (width / (options.inSampleSize * 2) >= maxWidth && height / (options.inSampleSize * 2) >= maxHeight) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap;
        try (InputStream in = open(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            return null;
        }
        return fit(bitmap, maxWidth, maxHeight);
    }

    /**
     * Scales the bitmap down, never up, to fit the box. The source is recycled when a new bitmap
     * is made.
     */
    public static Bitmap fit(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap == null || maxWidth <= 0 || maxHeight <= 0) {
            return bitmap;
        }
        float scale = Math.min(maxWidth * 1f / bitmap.getWidth(), maxHeight * 1f / bitmap.getHeight());
        if (scale >= 1f) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * The image in the box, as it would look once encoded within maxBytes (0 or less: no limit).
     */
    public Bitmap decodeBitmap(Uri uri, int maxWidth, int maxHeight, long maxBytes) {
        Bitmap bitmap = decodeBitmap(uri, maxWidth, maxHeight);
        if (bitmap == null || maxBytes <= 0) {
            return bitmap;
        }
        byte[] data = encodeWithin(bitmap, maxBytes, Bitmap.CompressFormat.JPEG);
        bitmap.recycle();
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public Bitmap decode(Uri uri, int maxWidth, int maxHeight, long maxBytes) {
        return decodeBitmap(uri, maxWidth, maxHeight, maxBytes);
    }

    /**
     * The image in the box, as it looks after one encoding in the format and quality given.
     */
    public Bitmap decode(Uri uri, int maxWidth, int maxHeight, int quality, Bitmap.CompressFormat format) {
        return compress(uri, maxWidth, maxHeight, quality, format);
    }

    public Bitmap compress(Uri uri, int maxWidth, int maxHeight, int quality, Bitmap.CompressFormat format) {
        Bitmap bitmap = decodeBitmap(uri, maxWidth, maxHeight);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, quality, out);
        bitmap.recycle();
        byte[] data = out.toByteArray();
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Writes the image, fitted to the box, as JPEG of at most maxBytes (0 or less: quality 90
     * without a limit). A PNG source keeps PNG unless it must shrink to fit.
     */
    public boolean compress(Uri uri, File dst, int maxWidth, int maxHeight, long maxBytes) {
        Bitmap bitmap = decodeBitmap(uri, maxWidth, maxHeight);
        if (bitmap == null) {
            return false;
        }
        byte[] data = encodeWithin(bitmap, maxBytes, bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG);
        bitmap.recycle();
        return write(data, dst);
    }

    /**
     * Writes the image, fitted to the box, once in the format and quality given.
     */
    public boolean compress(Uri uri, File dst, int maxWidth, int maxHeight, int quality, Bitmap.CompressFormat format) {
        Bitmap bitmap = decodeBitmap(uri, maxWidth, maxHeight);
        if (bitmap == null) {
            return false;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        boolean ok = bitmap.compress(format, quality, out);
        bitmap.recycle();
        return ok && write(out.toByteArray(), dst);
    }

    public static byte[] encodeWithin(Bitmap bitmap, long maxBytes, Bitmap.CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, 90, out);
        if (maxBytes <= 0 || out.size() <= maxBytes) {
            return out.toByteArray();
        }
        // lower the quality first, as JPEG, then the size
        Bitmap current = bitmap;
        int quality = 80;
        while (true) {
            out.reset();
            current.compress(Bitmap.CompressFormat.JPEG, quality, out);
            if (out.size() <= maxBytes || (current.getWidth() < 16 && current.getHeight() < 16)) {
                break;
            }
            if (quality > 50) {
                quality -= 10;
            } else {
                Bitmap smaller = Bitmap.createScaledBitmap(current, Math.max(1, (int) (current.getWidth() * 0.8f)),
                        Math.max(1, (int) (current.getHeight() * 0.8f)), true);
                if (current != bitmap) {
                    current.recycle();
                }
                current = smaller;
            }
        }
        if (current != bitmap) {
            current.recycle();
        }
        return out.toByteArray();
    }

    public static boolean write(byte[] data, File dst) {
        if (data == null || data.length == 0 || dst == null) {
            return false;
        }
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(dst)) {
            out.write(data);
            return true;
        } catch (Exception e) {
            dst.delete();
            return false;
        }
    }
}
