/*
 * Runs an export once a width has been picked. It first shows a loading dialog, then subscribes to
 * the given source on the IO scheduler. Each emission is mapped through an ExportOptionsBuilder
 * set up with the params, the width and the saved format and quality. Results come back on the
 * main thread to a PosterExportObserver. The source and params are used raw, so their types are
 * not checked.
 */
package app.export2;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Map;

import app.export.PosterExportObserver;
import app.manager.DialogManager;
import app.render.ExportOptionsBuilder;
import app.resources.AppContext;
import app.settings.SettingsStore;
import app.util.Consumer;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.dialog.loading.ScheduleLoadingDialogFragment;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Takes the width picked in the export quality dialog and renders the poster at that width, in
 * the saved format and quality, to the gallery.
 */
public class ExportQualityListener implements Consumer<Integer> {

    public final Context context;
    public final Observable source;
    public final Map params;

    public ExportQualityListener(Context context, Observable source, Map params) {
        this.context = context;
        this.source = source;
        this.params = params;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void accept(Integer width) {
        SettingsStore settings = SettingsStore.getInstance();
        // The dialog may not be created, so it is set up only when non-null; it jumps straight to
        // step 99 and has no cancel button.
        ScheduleLoadingDialogFragment loading = DialogManager.getInstance().create(context, ScheduleLoadingDialogFragment.class, null);
        if (loading != null) {
            loading.setMessage(AppContext.getString(R.string.string_poster_begin_generate))
                    .setCancelButton(null, null)
                    .onProgressStep(99);
        }
        // A null or non-positive width falls back to 1920. The png flag picks PNG over JPEG, and
        // quality defaults to 75.
        source.subscribeOn(Schedulers.io())
                .map(new ExportOptionsBuilder()
                        .setParams(params)
                        .setMaxSize(width == null || width < 1 ? 1920 : width)
                        .setFormat(settings.getBoolean("drawing_export_png", false) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG)
                        .setQuality(settings.getInt("drawing_export_quality", 75)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PosterExportObserver());
    }

    /**
     * The dialog hands over the width alone; a keyed width is taken the same way.
     */
    @Override
    public void acceptEntry(String key, Integer width) {
        // The key is ignored; only the width matters.
        accept(width);
    }
}
