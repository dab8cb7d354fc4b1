/*
 * Handles the body-segmentation result for an image layer. On success the layer loads the returned
 * URL and keeps its current crop settings. On error the failure is logged and shown as an alert.
 * Both paths dismiss the schedule loading dialog, so it closes whichever way the request ends.
 */
package app.drawing.callback;

import androidx.annotation.NonNull;
import cn.quavatro.xinyu.ui.dialog.loading.ScheduleLoadingDialogFragment;

import app.manager.DialogManager;
import app.drawing2.ImageLayer;
import log.Logger;
import app.observer.ReferenceObserver;
import app.toast.Alerts;
import vision.result.SegmentBodyResult;

public class ImportResultCallback extends ReferenceObserver<ImageLayer, SegmentBodyResult> {

    public ImportResultCallback(ImageLayer referent) {
        super(referent);
    }

    @Override
    public void onReferenceError(@NonNull ImageLayer referent,Throwable e) {
        Logger.error(e);
        Alerts.showError(null,""+e.getMessage(),null);
        DialogManager.getInstance().dismiss(ScheduleLoadingDialogFragment.class);
    }

    @Override
    public void onReferenceNext(@NonNull ImageLayer referent, SegmentBodyResult result) {
        referent.applyUrl(result.getUrl(),referent.getSettings().getCrop());
        DialogManager.getInstance().dismiss(ScheduleLoadingDialogFragment.class);
    }
}
