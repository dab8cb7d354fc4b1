/*
 * RxJava mapping step that, for a segmentation result with at least one box, makes a copy of its
 * image rotated by the negated third pose value. It caches that copy as a PNG under a hash of the
 * source URL, with the source and rotated sizes stored in the file's modification time, so a later
 * call reuses the file without loading the image. apply then moves each box into the rotated image
 * through remapBoxes, calls updateFaceBox with the rotated size and points the result's URL at the
 * cached file. Results with no boxes pass through unchanged.
 */
package prinolia;

import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.annotations.NonNull;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;

import java.io.File;

import app.resources.AppContext;

import app.manager.ServiceLocator;

import app.storage.BackupFileSource;

import util.BitmapSaver;

import app.util.HashUtils;


import vision.result.SegmentBodyResult;


import app.geometry.DensityUtil;

public class CorrectFaceMapper implements Function<SegmentBodyResult, SegmentBodyResult> {
    @Override
    public SegmentBodyResult apply(@NonNull SegmentBodyResult body) throws Exception {
        if (body.getCount() > 0) {
            BackupFileSource fileManager = ServiceLocator.get(BackupFileSource.class);
            File file = new File(
                fileManager.getDir(AppContext.getContext(), "prinolia"),
                HashUtils.hash("ImageSegmentCorrectFace:" + body.getUrl())
            );
            if (!file.exists()) {
                // A failed save is deleted so the exists check below never reads a partial file or
                // one whose time holds no sizes.
                if (!saveRotated(body, file, 0)) {
                    file.delete();
                }
            }
            if (file.exists()) {
                // Source and rotated sizes are packed into the file's modification time.
                long size = file.lastModified();
                // The layout matches saveRotated: bits 16 and 28 hold the rotated width and
                // height, and bits 40 and 52 hold the source width and height. For example, a 400
                // by 300 source stores 400 at bit 40 and 300 at bit 52.
                int w = (int) ((size >> 16) & 0xfff);
                int h = (int) ((size >> 28) & 0xfff);
                remapBoxes(body,
                    (int) ((size >> 40) & 0xfff),
                    (int) ((size >> 52) & 0xfff), w, h, 0);
                body.updateFaceBox(0, 0, w, h);
                body.setUrl(Uri.fromFile(file).toString());
            }
        }
        return body;
    }

    public final boolean saveRotated(SegmentBodyResult body, File file, int index) {
        Bitmap bmp = BitmapSaver.loadBitmap(AppContext.getContext(), body.getUrl());
        if (bmp == null) return false;
        // Pose values come in groups of three per index, and the third value of the group,
        // negated, is the angle in degrees given to Canvas.rotate.
        float yaw = -body.getPose(index * 3 + 2);
        float[] bound = DensityUtil.rotatedBounds(bmp.getWidth(), bmp.getHeight(), yaw);
        // The canvas takes its size from rotatedBounds, and the source is drawn centred in it with
        // the rotation pivot at the canvas centre.
        Bitmap dst = Bitmap.createBitmap((int) bound[0], (int) bound[1], Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dst);
        canvas.rotate(yaw, bound[0] / 2f, bound[1] / 2f);
        canvas.drawBitmap(bmp, (bound[0] - bmp.getWidth()) / 2f, (bound[1] - bmp.getHeight()) / 2f, new Paint(Paint.ANTI_ALIAS_FLAG));
        boolean success = BitmapSaver.saveBitmap(dst, file, Bitmap.CompressFormat.PNG, 100);
        if (success) {
            // Each size is packed into 12 bits. Sizes that do not fit, or a source height that
            // would make the time negative, are not cached.
            if (bmp.getHeight() > 0x7ff || bmp.getWidth() > 0xfff
                    || dst.getHeight() > 0xfff || dst.getWidth() > 0xfff) {
                success = false;
            } else {
                long lastModified = ((long)(bmp.getHeight() & 0xfff) << 52)
                    | ((long)(bmp.getWidth() & 0xfff) << 40)
                    | ((long)(dst.getHeight() & 0xfff) << 28)
                    | ((long)(dst.getWidth() & 0xfff) << 16);
                file.setLastModified(lastModified);
            }
        }
        // Both bitmaps are recycled whether or not the save worked, since neither is returned.
        dst.recycle();
        bmp.recycle();
        return success;
    }

    /**
     * Boxes are stored as four ints each (x, y, width, height) starting at i * 4. Each box centre
     * is taken relative to the source centre, rotated by the same angle as the image, then placed
     * relative to the destination centre.
     */
    public final void remapBoxes(SegmentBodyResult body, int srcW, int srcH, int dstW, int dstH, int index) {
        if (body == null || body.getCount() < 1) return;
        float[] srcBox = {0f, 0f, 0f, 0f};
        float yaw = - body.getPose(index * 3 + 2);
        int size = body.getCount();
        for (int i = 0; i < size; i++) {
            int head = i * 4;
            for (int j = 0; j < 4; j++) {
                srcBox[j] = body.getBox(head + j);
            }
            float cx = srcBox[0] + srcBox[2] / 2f - srcW / 2f;
            float cy = srcBox[1] + srcBox[3] / 2f - srcH / 2f;
            float[] center = DensityUtil.rotatePoint(cx, cy, yaw);
            // Width and height become the sides of a box with the same diagonal at a fixed 36
            // degrees, so the box corners are not rotated. For example, a 30 by 40 box has
            // diagonal 50, which gives a width of about 29.4 and a height of about 40.5.
            float diagonal = (float) Math.hypot(srcBox[2], srcBox[3]);
            srcBox[2] = (float) (diagonal * Math.sin(Math.toRadians(36d)));
            srcBox[3] = (float) (diagonal * Math.cos(Math.toRadians(36d)));
            srcBox[0] = dstW / 2f + center[0] - srcBox[2] / 2f;
            srcBox[1] = dstH / 2f + center[1] - srcBox[3] / 2f;
            for (int j = 0; j < 4; j++) {
                // The int cast truncates each value toward zero.
                body.setBox(head + j, (int) srcBox[j]);
            }
        }
    }
}
