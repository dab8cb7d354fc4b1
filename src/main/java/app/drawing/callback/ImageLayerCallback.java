/*
 * Observes a face-analysis result for a scene through ReferenceObserver. Errors are logged and
 * shown as an alert carrying the exception message. A result either replaces the portrait layer's
 * image or becomes a new image model placed bottom-centred in the scene. clear() drops the layer
 * and hides the loading dialog before the base clear runs.
 */
package app.drawing.callback;

import cn.quavatro.xinyu.ui.dialog.loading.ScheduleLoadingDialogFragment;

import app.manager.DialogManager;
import app.drawing.model.ImageSource;
import app.drawing2.DrawingLayerHelper;
import app.drawing2.ImageLayer2;
import log.Logger;
import app.observer.ReferenceObserver;
import app.scene.Scene;
import app.text.ImageModel;
import app.toast.Alerts;
import vision.face.FaceResult;

/**
 * Applies a face result either to an existing image layer (portraitLayer) or, when there is none, to a
 * new image layer inserted into the scene.
 */
public class ImageLayerCallback extends ReferenceObserver<Scene, FaceResult> {
    public ImageLayer2 portraitLayer;

    public ImageLayerCallback(Scene referent, ImageLayer2 portraitLayer) {
        super(referent);
        this.portraitLayer = portraitLayer;
    }

    @Override
    public void onReferenceError(Scene scene, Throwable e) {
        Logger.error(e);
        Alerts.showError(null, "" + e.getMessage(), null);
    }

    @Override
    public void onReferenceNext(Scene scene, FaceResult result) {
        if (portraitLayer != null) {
            portraitLayer.setImage(new ImageSource(
                    result.getUri().toString(),
                    result.getWidth(),
                    result.getHeight(),
                    result.getFaceBorders()
            ));
            // With no face borders, or fewer than four values, the layer is moved to sit
            // horizontally centred on the bottom edge at the result's own size; with borders the
            // existing geometry is kept.
            if (result.getFaceBorders() == null || result.getFaceBorders().length < 4) {
                // For example, a layout width of 1080 and a 600x800 result in a scene 1920 tall
                // give x 240 and y 1120.
                portraitLayer.getModel().resize(
                        (scene.getLayoutWidth() - result.getWidth()) / 2,
                        scene.getHeight() - result.getHeight()
                        , result.getWidth(),
                        result.getHeight()
                );
                portraitLayer.notifyUpdated();
            }
        } else {
            ImageModel model = new ImageModel();
            model.resize(
                    (scene.getLayoutWidth() - result.getWidth()) / 2,
                    scene.getHeight() - result.getHeight(),
                    result.getWidth(),
                    result.getHeight()
            );
            model.setUri(result.getUri().toString());
            model.setFace_borders(result.getFaceBorders());
            // Index -1 is the same insertion position that the other callbacks in this package
            // pass to insertLayers.
            scene.insertLayers(-1, DrawingLayerHelper.toLayer(model));
        }
    }

    @Override
    public void clear() {
        // Clearing drops the portraitLayer and dismisses the loading dialog before the base clear
        // runs.
        portraitLayer = null;
        DialogManager.getInstance().dismiss(ScheduleLoadingDialogFragment.class);
        super.clear();
    }
}
