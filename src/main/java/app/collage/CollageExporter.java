/*
 * Composes several cropped images into one white-backed RGB_565 bitmap, either as a row sharing
 * one height or as a column sharing one width, and can save the result to a file. saveComposite
 * calls composeBitmap, fills in defaults for format, quality and file name, and writes through
 * DensityUtil.saveBitmap. It then recycles the composite before returning the file, or null. Each
 * source image is decoded through the BitmapDecoder from ServiceLocator, drawn, and recycled at
 * once, so only one decoded source is held at a time.
 */
package app.collage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import cn.quavatro.xinyu.ui.crop.ImageCropView;

import app.geometry.DensityUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

import app.resources.AppContext;

import app.manager.ServiceLocator;

import textlayout.BitmapDecoder;

import app.storage.BackupFileSource;

import app.drawing.model.CropParams;


public class CollageExporter {

    /**
     * Returns null when baseSize is below 1, the list is null or empty, or the computed size is
     * below 1. The item ratio is width over height. In mode 0 each slot is baseSize*ratio wide:
     * baseSize 300 with ratios 1.0 and 1.5 gives a canvas of 300+450=750 by 300. Each item is
     * rounded on its own by adding 0.5 before truncating, so the total equals the sum of the slot
     * sizes the drawing loop uses.
     */
    public Bitmap composeBitmap(int baseSize, int mode, List<? extends ImageCropView.CropResult> crops) {
        if (baseSize < 1 || crops == null || crops.size() < 1) {
            return null;
        }

        int width = 0;
        int height = 0;

        // mode 0 lays the images out side by side, otherwise stacks them vertically
        if (mode == 0) {
            height = baseSize;
            for (ImageCropView.CropResult item : crops) {
                width = (int)(width + (baseSize * item.ratio + 0.5f));
            }
        } else {
            width = baseSize;
            for (ImageCropView.CropResult item : crops) {
                // Vertical case: baseSize 300 and ratio 1.5 give 300/1.5+0.5 = 200.5, truncated to
                // a slot 200 high.
                height = (int)(height + (baseSize / item.ratio + 0.5f));
            }
        }
        // A zero or negative total can come from very small or negative ratios, and
        // Bitmap.createBitmap rejects dimensions below 1, so this check returns null first.
        if (width < 1 || height < 1) {
            return null;
        }
        // RGB_565 has no alpha channel, so the white fill stays visible wherever no source is
        // drawn.
        Bitmap composite = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Canvas canvas = new Canvas(composite);
        canvas.drawColor(Color.WHITE);
        Rect rectSrc = new Rect();
        RectF rectDest = new RectF();
        BitmapDecoder decoder = ServiceLocator.get(BitmapDecoder.class);
        if (mode == 0) {
            int currentWidth = 0;
            for (ImageCropView.CropResult item : crops) {
                int itemWidth = (int)(item.ratio * baseSize + 0.5f);
                // The decoder is asked for the slot size and the crop edges from the CropResult.
                // rectSrc below covers the whole decoded bitmap, so drawBitmap scales whatever
                // size comes back to fit the slot.
                Bitmap source = decoder.decodeCropped(Uri.parse(item.uri), itemWidth, height,
                        new CropParams(item.left, item.top, item.right, item.bottom));
                // A failed decode skips the item without advancing currentWidth, so later images
                // move left into its slot and the unused width stays white at the right end.
                if (source == null) {
                    continue;
                }
                rectSrc.set(0, 0, source.getWidth(), source.getHeight());
                rectDest.set(currentWidth, 0, currentWidth + itemWidth, baseSize);
                canvas.drawBitmap(source, rectSrc, rectDest, paint);
                // The pixels are already copied into the composite, so the source can be freed
                // before the next decode.
                source.recycle();
                currentWidth += itemWidth;
            }
        } else {
            int currentHeight = 0;
            for (ImageCropView.CropResult item : crops) {
                int itemHeight = (int)(baseSize / item.ratio + 0.5f);
                Bitmap source = decoder.decodeCropped(Uri.parse(item.uri), width, itemHeight,
                        new CropParams(item.left, item.top, item.right, item.bottom));
                if (source == null) {
                    // As in the row layout, a skipped item does not advance currentHeight, so the
                    // white gap ends up at the bottom.
                    continue;
                }
                rectSrc.set(0, 0, source.getWidth(), source.getHeight());
                rectDest.set(0, currentHeight, baseSize, currentHeight + itemHeight);
                canvas.drawBitmap(source, rectSrc, rectDest, paint);
                source.recycle();
                currentHeight += itemHeight;
            }
        }

        return composite;
    }

    /**
     * Returns the written file, or null when composition or writing fails. A null format becomes
     * JPEG and a quality below 1 becomes 60.
     */
    public File saveComposite(int baseSize, int mode, List<? extends ImageCropView.CropResult> crops, int quality, Bitmap.CompressFormat format, File targetFile) {
        Bitmap bitmap = composeBitmap(baseSize, mode, crops);
        if (bitmap == null) {
            return null;
        }
        if (format == null) {
            format = Bitmap.CompressFormat.JPEG;
        }
        if (quality < 1) {
            quality = 60;
        }
        if (targetFile == null) {
            // With no target given, the file name is the current local time down to milliseconds,
            // followed by a suffix chosen from the format.
            String fileName = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(System.currentTimeMillis());
            String suffix = ".jpg";
            if (Bitmap.CompressFormat.PNG == format) {
                suffix = ".png";
            } else if (Bitmap.CompressFormat.WEBP == format) {
                suffix = ".webp";
            } else if (Build.VERSION.SDK_INT >= 30 && (Bitmap.CompressFormat.WEBP_LOSSY == format || Bitmap.CompressFormat.WEBP_LOSSLESS == format)) {
                suffix = ".webp";
            }
            fileName = fileName + suffix;
            targetFile = new File(ServiceLocator.get(BackupFileSource.class).getDir(AppContext.getContext(), Environment.DIRECTORY_PICTURES), fileName);
        }
        // On a failed write, any partial file is deleted and null is returned in place of the
        // file.
        if (!DensityUtil.saveBitmap(targetFile, bitmap, quality, format)) {
            if (targetFile.exists()) {
                targetFile.delete();
            }
            targetFile = null;
        }
        // The composite belongs to this method and is recycled whether or not the write succeeded.
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return targetFile;
    }

}
