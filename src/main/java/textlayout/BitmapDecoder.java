package textlayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;

import app.drawing.model.CropParams;
import app.resources.AppContext;

import java.io.InputStream;

/**
 * Reads image sizes and decodes images from local files and content uris, subsampled to about the
 * size they will be shown at. Crops are fractions of the image (CropParams); a crop with a
 * rotation is cut from the image turned by that many degrees about its centre. Every method
 * returns null (or an empty size) when the image can't be read.
 */
public class BitmapDecoder {

    public static InputStream open(Context context, Uri uri) throws Exception {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return new java.io.FileInputStream(uri.getPath());
        }
        return context.getContentResolver().openInputStream(uri);
    }

    /**
     * Width and height of the image, or an empty array when it can't be read.
     */
    public int[] getImageSize(Context context, Uri uri) {
        int[] size = readSize(context, uri);
        return size != null ? size : new int[0];
    }

    public int[] getImageSize(String path) {
        return readSize(AppContext.getContext(), Uri.fromFile(new java.io.File(path)));
    }

    public int[] decodeSize(Context context, Uri uri) {
        return readSize(context, uri);
    }

    /**
     * Width and height from the image's header alone, or null.
     */
    public int[] readSize(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = open(context, uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            return null;
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * The largest power-of-two sample that keeps the decoded image at least reqWidth by reqHeight.
     * A request of 0 or less on a side leaves that side free.
     */
    public static int sampleSize(int width, int height, float reqWidth, float reqHeight) {
        int sample = 1;
        while ((reqWidth <= 0 || width / (sample * 2) >= reqWidth) && (reqHeight <= 0 || height / (sample * 2) >= reqHeight)
                && (reqWidth > 0 || reqHeight > 0)) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * Decodes the image at about width by height, cut to the crop when one is given.
     */
    public Bitmap decode(Uri uri, float width, float height, CropParams crop) {
        if (crop != null && crop.isValid()) {
            return decodeCropped(uri, (int) width, (int) height, crop);
        }
        int[] size = readSize(AppContext.getContext(), uri);
        if (size == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(size[0], size[1], width, height);
        try (InputStream in = open(AppContext.getContext(), uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Cuts the crop out of the image and scales it to width by height.
     */
    public Bitmap decodeRegion(Uri uri, int width, int height, CropParams crop) {
        return decodeCropped(uri, width, height, crop);
    }

    public Bitmap decodeCropped(Uri uri, int width, int height, CropParams crop) {
        int[] size = readSize(AppContext.getContext(), uri);
        if (size == null) {
            return null;
        }
        if (crop == null) {
            crop = new CropParams();
        }
        Bitmap part;
        if (crop.rotation % 360 == 0) {
            // without rotation only the region is read from the file
            Rect region = new Rect((int) (crop.left * size[0]), (int) (crop.top * size[1]),
                    (int) Math.ceil(crop.right * size[0]), (int) Math.ceil(crop.bottom * size[1]));
            region.intersect(0, 0, size[0], size[1]);
            if (region.isEmpty()) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize(region.width(), region.height(), width, height);
            try (InputStream in = open(AppContext.getContext(), uri)) {
                BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(in, false);
                part = decoder.decodeRegion(region, options);
                decoder.recycle();
            } catch (Exception e) {
                return null;
            }
        } else {
            // the sample keeps the crop, not the whole image, at about width by height
            double rad = Math.toRadians(crop.rotation);
            double cos = Math.abs(Math.cos(rad));
            double sin = Math.abs(Math.sin(rad));
            int cropWidth = (int) ((crop.right - crop.left) * (size[0] * cos + size[1] * sin));
            int cropHeight = (int) ((crop.bottom - crop.top) * (size[0] * sin + size[1] * cos));
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize(cropWidth, cropHeight, width, height);
            Bitmap whole;
            try (InputStream in = open(AppContext.getContext(), uri)) {
                whole = BitmapFactory.decodeStream(in, null, options);
            } catch (Exception e) {
                return null;
            }
            if (whole == null) {
                return null;
            }
            part = cropRotated(whole, crop);
            if (part != whole) {
                whole.recycle();
            }
        }
        if (part == null || width <= 0 || height <= 0 || (part.getWidth() == width && part.getHeight() == height)) {
            return part;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(part, width, height, true);
        if (scaled != part) {
            part.recycle();
        }
        return scaled;
    }

    /**
     * Turns the bitmap by the crop's rotation, on a canvas grown to hold all of it, and cuts the
     * crop's fractions out of that.
     */
    public static Bitmap cropRotated(Bitmap source, CropParams crop) {
        Matrix matrix = new Matrix();
        matrix.setRotate(crop.rotation);
        Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        int left = Math.max(0, (int) (crop.left * rotated.getWidth()));
        int top = Math.max(0, (int) (crop.top * rotated.getHeight()));
        int right = Math.min(rotated.getWidth(), (int) Math.ceil(crop.right * rotated.getWidth()));
        int bottom = Math.min(rotated.getHeight(), (int) Math.ceil(crop.bottom * rotated.getHeight()));
        if (right <= left || bottom <= top) {
            return null;
        }
        Bitmap part = Bitmap.createBitmap(rotated, left, top, right - left, bottom - top);
        if (part != rotated && rotated != source) {
            rotated.recycle();
        }
        return part;
    }
}
