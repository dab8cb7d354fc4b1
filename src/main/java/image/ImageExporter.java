package image;

import android.graphics.Bitmap;

import java.io.File;

import app.manager.ServiceLocator;
import app.resources.AppContext;
import app.scene.Scene;
import app.storage.BackupFileSource;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.functions.Function;
import util.BitmapSaver;

/**
 * Renders a scene at its own size to a picture file in the given format and quality (JPEG at 80
 * unless set). PNG keeps transparency; JPEG is drawn on white. Each export gets a new file named
 * with the time in the cache's output directory.
 */
public class ImageExporter implements Function<Scene, File> {

    private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
    private int quality = 80;

    public ImageExporter format(Bitmap.CompressFormat format) {
        this.format = format;
        return this;
    }

    public ImageExporter quality(int quality) {
        this.quality = Math.max(0, Math.min(100, quality));
        return this;
    }

    @Override
    public File apply(@NonNull Scene scene) throws Exception {
        if (!scene.hasSize()) {
            throw new Exception("无效的画布数据");
        }
        boolean png = format == Bitmap.CompressFormat.PNG;
        Bitmap bitmap = png ? scene.exportBitmap(Bitmap.Config.ARGB_8888, scene.getWidth(), null)
                : scene.exportOpaqueBitmap(scene.getWidth(), null);
        if (bitmap == null) {
            throw new Exception("海报生成失败");
        }
        String name = "poster_" + System.currentTimeMillis()
                + (png ? ".png" : format.name().startsWith("WEBP") ? ".webp" : ".jpg");
        File file = ServiceLocator.get(BackupFileSource.class).getOutputFile(AppContext.get(), name);
        boolean ok = BitmapSaver.save(bitmap, file, format, quality);
        bitmap.recycle();
        if (!ok) {
            throw new Exception("海报保存失败");
        }
        return file;
    }
}
