/*
 * Rx map step that turns a drawing layer into slice images and a thumbnail. It first scales the
 * layer so its longer side equals targetSize, then builds a clip path from clipPoints and the
 * offsets. Next it writes a 500-pixel-wide clipped JPEG thumbnail and renders the full layer for
 * ShapeCropper to cut into files in outputDir. The fluent setters must be called before apply,
 * since apply reads the fields. outputDir, once filled in by default, stays on the instance for
 * later calls.
 */
package app.slicer;

import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.annotations.NonNull;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;

import app.drawing2.DrawingLayerHelper;
import app.drawing2.Layer;
import app.editor.group.DrawingLayer;

import crop.ShapeCropper;

import app.resources.AppContext;

import app.manager.ServiceLocator;

import slices.SliceResult;

import app.storage.BackupFileSource;

import util.BitmapSaver;
import app.util.HashUtils;



import java.io.File;
import java.util.List;
import java.util.UUID;

public class ThumbnailSlicer implements Function<DrawingLayer, SliceResult> {
    public float offsetX;
    public float offsetY;
    /**
     * Shape points handed unchanged to both buildPath and saveCrops, so the mask and the saved
     * pieces use the same geometry.
     */
    public final float[][] clipPoints;
    /**
     * Passed straight to saveCrops; stays -1 unless setIndex is called.
     */
    public int index;
    /**
     * Longest side, in pixels, that the source is scaled to before any rendering.
     */
    public int targetSize;
    public String baseName;
    public File outputDir;

    public ThumbnailSlicer(float[][] clipPoints) {
        this.offsetX = 0;
        this.offsetY = 0;
        this.index = -1;
        this.targetSize = 1280;
        this.clipPoints = clipPoints;
    }

    public ThumbnailSlicer(float[][] clipPoints, float offsetX, float offsetY) {
        // These zeros are overwritten a few lines below by the given offsets.
        this.offsetX = 0;
        this.offsetY = 0;
        this.index = -1;
        this.targetSize = 1280;
        this.clipPoints = clipPoints;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public ThumbnailSlicer setOffsetX(float offsetX) {
        this.offsetX = offsetX;
        return this;
    }

    public ThumbnailSlicer setOffsetY(float offsetY) {
        this.offsetY = offsetY;
        return this;
    }

    public ThumbnailSlicer setIndex(int index) {
        this.index = index;
        return this;
    }

    public ThumbnailSlicer setOutputDir(File outputDir) {
        this.outputDir = outputDir;
        return this;
    }

    public ThumbnailSlicer setBaseName(String baseName) {
        this.baseName = baseName;
        return this;
    }

    @Override
    public SliceResult apply(@NonNull DrawingLayer layer) throws Exception {
        try {
            Layer src = resizeSource(layer, targetSize);
            ShapeCropper splitter = ServiceLocator.get(ShapeCropper.class);
            // The mask is built in the scaled layer's coordinates, so it must come after
            // resizeSource.
            Path mask = splitter.buildPath(src.getGroup().getW(), src.getGroup().getH(), clipPoints, offsetX, offsetY);
            if (mask == null || mask.isEmpty()) {
                throw new Exception("无效的裁剪样式!");
            }
            String name = baseName;
            if (name == null || name.isEmpty()) {
                // A generated name is kept local to this call, so each call gets its own.
                name = HashUtils.hash(UUID.randomUUID().toString());
            }
            if (outputDir == null) {
                // Unlike name, this default is stored in the field, so later calls on this
                // instance reuse the same folder.
                outputDir = ServiceLocator.get(BackupFileSource.class).getDir(AppContext.getContext(), "plugin", "slicer");
            }
            // Example: a 1280x640 layer gives rate 0.390625, so the thumbnail is 500x250.
            float rate = 500f / src.getGroup().getW();
            //生成缩略图
            int width = 500;
            int height = (int) (src.getGroup().getH() * rate);
            Bitmap thumb = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(thumb);
            canvas.drawColor(Color.WHITE);//默认背景颜色为白色
            // Scaling before clipping maps the full-size mask onto the smaller thumbnail.
            canvas.scale(rate, rate);
            canvas.clipPath(mask);
            src.render(canvas, false, false, null);
            File thumbSave = new File(outputDir, name + "_thumb.jpg");
            boolean isSaved = BitmapSaver.save(thumb, thumbSave, Bitmap.CompressFormat.JPEG, 90);
            // Recycled before the save check so the bitmap is freed whether or not the save
            // succeeded.
            thumb.recycle();
            if (!isSaved) {
                throw new Exception("缩略图存储失败!");
            }
            // The full-size render is not clipped; saveCrops applies the shapes when it cuts.
            Bitmap target = Bitmap.createBitmap((int) src.getGroup().getW(), (int) src.getGroup().getH(), Bitmap.Config.RGB_565);
            canvas = new Canvas(target);
            canvas.drawColor(Color.WHITE);
            src.render(canvas, true, false, null);
            List<File> result = splitter.saveCrops(target, clipPoints, offsetX, offsetY, index, outputDir, name, null);
            target.recycle();
            // Throws when no piece was written; ratio is width over height, e.g. 1280/640 = 2.
            if (result == null || result.isEmpty()) {
                throw new Exception("未生成任何切片!");
            }
            return new SliceResult(src.getGroup().getW() / src.getGroup().getH(), thumbSave, result);
        }catch (OutOfMemoryError error){
            // Turns memory exhaustion into a checked Exception with a message, so it reaches the
            // stream's error path.
            throw new Exception("内存不足!");
        }
    }

    public final Layer resizeSource(DrawingLayer src, int maxSize) {
        // Example: a 2000x1000 layer becomes 1280x640, and a 1000x2000 layer becomes 640x1280.
        if (src.getW() > src.getH()) {
            src.resize(0, 0, maxSize, maxSize * src.getH() / src.getW());
        } else {
            src.resize(0, 0, maxSize * src.getW() / src.getH(), maxSize);
        }
        //创建用于输出的layer
        return DrawingLayerHelper.createLayer(src);
    }
}
