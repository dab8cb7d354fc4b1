/*
 * Drives one artisan page: the constructor builds the five-item effect menu, start hands it to the
 * view, and a picked image or a menu click sends the current key into apply. apply either reuses
 * the picked file or starts a background filter job whose result reaches processedFile through
 * onProcessed, or the view through onFailed. task holds the only live job, and starting another
 * disposes it; release detaches the view.
 */
package ka;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.files.FileDownloader;
import app.image.filter.FilterFactory;
import app.image.filter.ImageFilter;
import cn.quavatro.xinyu.module.plugin.artisan.adapter.ArtisanMenuAdapter;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import util.BitmapSaver;

/**
 * Applies the project's image filters to the picked face photo. The first list item keeps the
 * photo as it is; choosing another runs its filter on an IO thread, saves the result as a JPEG in
 * the cache and previews it.
 */
public class ArtisanPresenterImpl implements ArtisanPresenter {

    /**
     * Key of the first menu item; apply treats it as no filter, so processedFile is the picked
     * file itself.
     */
    public static final String KEY_ORIGINAL = "original";

    public ArtisanPresenter.View view;
    public final ArtisanMenuAdapter adapter = new ArtisanMenuAdapter();
    /**
     * Set once by start, so later page starts don't reset the list or ask for another image.
     */
    public boolean started;
    public File sourceFile;
    public File processedFile;
    public Disposable task;

    public ArtisanPresenterImpl(ArtisanPresenter.View view) {
        this.view = view;
        List<ArtisanMenuAdapter.MenuItem> items = new ArrayList<>();
        items.add(new ArtisanMenuAdapter.MenuItem("原图", null, KEY_ORIGINAL, false));
        items.add(new ArtisanMenuAdapter.MenuItem("黑白", null, "grayscale", false));
        items.add(new ArtisanMenuAdapter.MenuItem("怀旧", null, "sepia", false));
        items.add(new ArtisanMenuAdapter.MenuItem("朦胧", null, "haze", false));
        items.add(new ArtisanMenuAdapter.MenuItem("柔焦", null, "blur", false));
        adapter.setDatas(items);
        // The list starts on the original item; onImageSelected applies whatever
        // adapter.selectedKey holds.
        adapter.updateSelection(KEY_ORIGINAL, false);
    }

    /**
     * Shows the effect list and asks for an image; runs once.
     */
    public void start() {
        if (started || view == null) {
            return;
        }
        started = true;
        view.setListAdapter(adapter);
        view.pickImageIfNeeded();
    }

    @Override
    public void onImageSelected(File file) {
        if (view == null) {
            return;
        }
        // A missing file leaves sourceFile and the preview as they were.
        if (file == null || !file.exists()) {
            view.onError("图片读取失败!");
            return;
        }
        sourceFile = file;
        apply(adapter.selectedKey);
    }

    @Override
    public void onItemClick(RecyclerView parent, android.view.View itemView, RecyclerView.ViewHolder holder, int position, float x, float y) {
        ArtisanMenuAdapter.MenuItem item = adapter.getItem(position);
        // Clicks are ignored while a job runs, so the selection keeps matching the effect being
        // computed.
        if (item == null || isProcessing()) {
            return;
        }
        adapter.updateSelection(item.key, true);
        // Before any image is picked, a click only moves the selection; the effect is applied when
        // an image arrives.
        if (sourceFile != null) {
            apply(item.key);
        }
    }

    @Override
    public boolean onLongClick(RecyclerView parent, android.view.View itemView, RecyclerView.ViewHolder holder, int position, float x, float y) {
        return false;
    }

    /**
     * The original is shown as it is; any other key is filtered in the background.
     */
    public final void apply(String key) {
        // The earlier job is disposed first, so its result can no longer reach onProcessed and
        // replace this choice.
        cancel();
        if (KEY_ORIGINAL.equals(key)) {
            processedFile = sourceFile;
            view.onImageLoaded(sourceFile);
            return;
        }
        // Captured now, so the job filters this image even if sourceFile changes while it runs.
        final File source = sourceFile;
        view.updateLoading(true, "正在处理...", "取消", 3000);
        // Decoding, filtering and saving run on an IO thread; both callbacks return on the main
        // thread, where the view is touched.
        task = Observable.fromCallable(() -> filter(source, key))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onProcessed, this::onFailed);
    }

    public static File filter(File source, String key) throws Exception {
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath());
        if (bitmap == null) {
            throw new Exception("图片读取失败!");
        }
        // When the factory gives no filter, the decoded image is saved unchanged.
        ImageFilter filter = FilterFactory.createFilter(key, 100);
        Bitmap result = filter == null ? bitmap : filter.process(bitmap);
        File dst = FileDownloader.getCacheFile();
        boolean ok = BitmapSaver.save(result, dst, Bitmap.CompressFormat.JPEG, 90);
        if (!result.isRecycled()) {
            result.recycle();
        }
        // The bitmap is already freed here, so a failed save still releases its memory.
        if (!ok) {
            throw new Exception("图片保存失败!");
        }
        return dst;
    }

    public final void onProcessed(File file) {
        // Clearing task makes isProcessing report idle, so menu clicks work again.
        task = null;
        processedFile = file;
        if (view != null) {
            view.updateLoading(false, null, null, 0);
            view.onImageLoaded(file);
        }
    }

    public final void onFailed(Throwable e) {
        task = null;
        if (view != null) {
            view.onError(e.getMessage() == null ? "图片处理失败!" : e.getMessage());
        }
    }

    @Override
    public boolean isProcessing() {
        return task != null && !task.isDisposed();
    }

    @Override
    public File getProcessedFile() {
        return processedFile;
    }

    @Override
    public void cancel() {
        if (task != null) {
            task.dispose();
            task = null;
        }
    }

    @Override
    public void release() {
        cancel();
        // Without a view, start, onImageSelected and both job callbacks skip their view updates.
        view = null;
    }
}
