package app.render;

import android.graphics.Bitmap;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import app.resources.AppContext;
import app.manager.ServiceLocator;
import app.scene.Scene;
import app.storage.BackupFileSource;
import io.reactivex.rxjava3.functions.Function;
import util.BitmapSaver;

/**
 * Renders a scene to a picture file with the options set on it: the page values, the largest
 * width, the format and quality, the page index (named in the file) and the output file. Without
 * an output, the picture goes to the "output" cache folder under a name with the time.
 */
public class ExportOptionsBuilder implements Function<Scene, File> {

    public Map<String, String> params;
    public int maxSize = 1920;
    public Integer pageIndex;
    public Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
    public int quality = 75;
    public File output;

    @SuppressWarnings("unchecked")
    public ExportOptionsBuilder setParams(Map params) {
        this.params = params == null ? null : new HashMap<String, String>(params);
        return this;
    }

    public ExportOptionsBuilder setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    public ExportOptionsBuilder setPageIndex(Integer pageIndex) {
        this.pageIndex = pageIndex;
        return this;
    }

    public ExportOptionsBuilder setFormat(Bitmap.CompressFormat format) {
        this.format = format;
        return this;
    }

    public ExportOptionsBuilder setQuality(int quality) {
        this.quality = Math.max(0, Math.min(100, quality));
        return this;
    }

    public ExportOptionsBuilder setOutput(File output) {
        this.output = output;
        return this;
    }

    /**
     * The picture is as wide as the page, at most maxSize. PNG keeps transparency; JPEG is drawn
     * on white.
     */
    @Override
    public File apply(Scene scene) throws Exception {
        int width = maxSize > 0 ? Math.min(scene.getWidth(), maxSize) : scene.getWidth();
        boolean png = format == Bitmap.CompressFormat.PNG;
        Bitmap bitmap = png ? scene.exportBitmap(Bitmap.Config.ARGB_8888, width, params)
                : scene.exportOpaqueBitmap(width, params);
        if (bitmap == null) {
            throw new Exception("海报生成失败!");
        }
        File file = output;
        if (file == null) {
            String name = "poster_" + System.currentTimeMillis() + (pageIndex != null ? "_" + pageIndex : "") + (png ? ".png" : ".jpg");
            file = ServiceLocator.get(BackupFileSource.class).getOutputFile(AppContext.getContext(), name);
        }
        boolean saved = BitmapSaver.save(bitmap, file, format, quality);
        bitmap.recycle();
        if (!saved) {
            throw new Exception("海报保存失败!");
        }
        return file;
    }
}
