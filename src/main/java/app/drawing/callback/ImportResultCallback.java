package app.drawing.callback;

import cn.quavatro.xinyu.ui.dialog.loading.ScheduleLoadingDialogFragment;

import app.annotation.NonNull2;
import app.dialog.DialogManager;
import app.drawing2.ImageLayer;
import log.Logger;
import app.reference.ReferenceObserver;
import app.toast.Alerts;
import vision.result.SegmentBodyResult;

/**
 * Applies a segmentation result to the image layer. The error path and the success path both
 * dismiss the scheduled loading dialog.
 */
public class ImportResultCallback extends ReferenceObserver<ImageLayer, SegmentBodyResult> {

    public ImportResultCallback(ImageLayer referent) {
        super(referent);
    }

    @Override
    public void onReferenceError(@NonNull2 ImageLayer referent,Throwable e) {
        Logger.error(e);
        // Concatenating with "" shows a null message as the text "null" instead of passing null.
        Alerts.showError(null,""+e.getMessage(),null);
        DialogManager.getInstance().dismiss(ScheduleLoadingDialogFragment.class);
    }

    @Override
    public void onReferenceNext(@NonNull2 ImageLayer referent, SegmentBodyResult result) {
        // Swaps in the result URL but keeps the layer's current crop.
        referent.applyUrl(result.getUrl(),referent.getSettings().getCrop());
        DialogManager.getInstance().dismiss(ScheduleLoadingDialogFragment.class);
    }
}
