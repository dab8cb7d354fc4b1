package prinolia;

import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.annotations.NonNull;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;

import java.io.File;

import app.resources.AppContext;

import app.manager.ServiceLocator;

import app.storage.BackupFileSource;

import util.BitmapSaver;

import app.util.HashUtils;


import vision.result.SegmentBodyResult;


/**
 * Crops the image to its non-zero pixels and caches the crop as a PNG. The face box is then moved
 * to the crop bounds.
 */
public class SegmentBoundMapper implements Function<SegmentBodyResult, SegmentBodyResult> {
    @Override
    public SegmentBodyResult apply(@NonNull SegmentBodyResult body) throws Exception {
        BackupFileSource fileManager = ServiceLocator.get(BackupFileSource.class);
        // The name depends only on the source URL, so repeated calls for one URL reuse the saved
        // crop.
        File file = new File(
            fileManager.getDir(AppContext.getContext(), "prinolia"),
            HashUtils.hash("ImageSegmentBound:" + body.getUrl())
        );
        if (!file.exists()) {
            if (!saveCropped(body, file)) {
                // Removes a partly written file, or one whose bounds could not be packed, so it is
                // not read back as a cached crop.
                file.delete();
            }
        }
        if (file.exists()) {
            // The crop bounds are packed into the file's modification time.
            long bound = file.lastModified();
            // Each field is 12 bits wide. Bits 0 to 15 are always zero.
            int l = (int) ((bound >> 16) & 0xfff);
            int t = (int) ((bound >> 28) & 0xfff);
            int w = (int) ((bound >> 40) & 0xfff);
            int h = (int) ((bound >> 52) & 0xfff);
            body.updateFaceBox(l, t, w, h);
            body.setUrl(Uri.fromFile(file).toString());
        }
        return body;
    }

    // Scans a coarse grid for the non-transparent area and keeps a margin of one step.
    public final Rect cropToContent(Bitmap src) {
        // The step is 1/50 of the shorter side, at least 1. For example, a 1000x800 image is
        // sampled every 16th pixel.
        int step = Math.max(1, Math.min(src.getWidth(), src.getHeight()) / 50);
        Rect bound = new Rect(0, 0, src.getWidth(), src.getHeight());
        boolean bl = false, bt = false, bb = false, br = false;
        // Left edge: the first sampled column with a non-zero pixel, backed off one step and
        // clamped at 0. Only a pixel value of exactly 0 counts as empty.
        for (int i = bound.left, ii = bound.right; i < ii; i += step) {
            for (int j = bound.top, jj = bound.bottom; j < jj; j += step) {
                int pixel = src.getPixel(i, j);
                if (pixel != 0) {
                    bound.left = Math.max(0, i - step);
                    bl = true;
                    break;
                }
            }
            if (bl) break;
        }
        // The right-edge scan stops at the left edge just found, and the result is clamped to the
        // width.
        for (int i = bound.right - 1; i >= bound.left; i -= step) {
            for (int j = bound.bottom - 1; j >= bound.top; j -= step) {
                int pixel = src.getPixel(i, j);
                if (pixel != 0) {
                    bound.right = Math.min(src.getWidth(), i + step);
                    br = true;
                    break;
                }
            }
            if (br) break;
        }
        // The top and bottom scans only sample columns inside the left and right edges already
        // found.
        for (int i = bound.top, ii = bound.bottom; i < ii; i += step) {
            for (int j = bound.left, jj = bound.right; j < jj; j += step) {
                int pixel = src.getPixel(j, i);
                if (pixel != 0) {
                    bound.top = Math.max(0, i - step);
                    bt = true;
                    break;
                }
            }
            if (bt) break;
        }
        for (int j = bound.bottom - 1; j >= bound.top; j -= step) {
            for (int i = bound.right - 1; i >= bound.left; i -= step) {
                int pixel = src.getPixel(i, j);
                if (pixel != 0) {
                    bound.bottom = Math.min(src.getHeight(), j + step);
                    bb = true;
                    break;
                }
            }
            if (bb) break;
        }
        // If no sampled pixel is non-zero, the full image bounds are returned unchanged.
        return bound;
    }

    public final boolean saveCropped(SegmentBodyResult body, File file) {
        Bitmap bmp = BitmapSaver.loadBitmap(AppContext.getContext(), body.getUrl());
        if (bmp == null) return false;
        Rect bound = cropToContent(bmp);
        boolean success = false;
        // A crop with zero width or height is not saved, and the method returns false.
        if (!bound.isEmpty()) {
            Bitmap dst = Bitmap.createBitmap(bound.width(), bound.height(), Bitmap.Config.ARGB_8888);
            // Drawing at -left, -top places the crop's top-left corner at the origin.
            new Canvas(dst).drawBitmap(bmp, -bound.left, -bound.top, new Paint(Paint.ANTI_ALIAS_FLAG));
            success = BitmapSaver.saveBitmap(dst, file, Bitmap.CompressFormat.PNG, 100);
            // Packs height, width, top and left at bits 52, 40, 28 and 16, the layout apply()
            // reads back. For example, left 10 with top 20 gives (20 << 28) | (10 << 16). Bounds
            // that do not fit in 12 bits, a height that would make the time negative, or a time
            // that the file system does not keep as given, are not cached.
            if (success && (bound.height() > 0x7ff || bound.width() > 0xfff
                    || bound.top > 0xfff || bound.left > 0xfff)) {
                success = false;
            } else if (success) {
                long lastModified = ((long)(bound.height() & 0xfff) << 52)
                    | ((long)(bound.width() & 0xfff) << 40)
                    | ((long)(bound.top & 0xfff) << 28)
                    | ((long)(bound.left & 0xfff) << 16);
                success = file.setLastModified(lastModified) && file.lastModified() == lastModified;
            }
            dst.recycle();
        }
        // Both bitmaps are recycled here, so callers get only the file.
        bmp.recycle();
        return success;
    }
}
