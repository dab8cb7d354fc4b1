package mapper;

import android.graphics.Bitmap;

import java.io.File;

import app.manager.ServiceLocator;
import app.resources.AppContext;
import app.scene.Scene;
import app.settings.SettingsStore;
import app.storage.BackupFileSource;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.functions.Function;
import util.BitmapSaver;

/**
 * Renders the scene to an image file with the saved export settings: PNG when "drawing_export_png"
 * is on (JPEG otherwise), quality "drawing_export_quality" (75 when unset), at most 1920 pixels
 * wide. Each export replaces the last one in the cache's output directory.
 */
public class PosterMapper implements Function<Scene, File> {

    public static final int MAX_SIZE = 1920;

    @Override
    public File apply(@NonNull Scene scene) throws Exception {
        if (!scene.hasSize()) {
            throw new Exception("无效的画布数据");
        }
        SettingsStore settings = SettingsStore.getInstance();
        boolean png = settings.getBoolean("drawing_export_png", false);
        int quality = settings.getInt("drawing_export_quality", 75);
        // JPEG has no alpha, so it is drawn on white (RGB_565).
        Bitmap bitmap = scene.exportBitmap(png ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565,
                Math.min(scene.getWidth(), MAX_SIZE), null);
        if (bitmap == null) {
            throw new Exception("海报生成失败");
        }
        File file = ServiceLocator.get(BackupFileSource.class).getOutputFile(AppContext.get(), png ? "poster.png" : "poster.jpg");
        boolean ok = BitmapSaver.save(bitmap, file, png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality);
        bitmap.recycle();
        if (!ok) {
            throw new Exception("海报保存失败");
        }
        return file;
    }
}
