/*
 * Applies the result of an image crop: if the target layer still exists it is given the cropped
 * image, otherwise a new image layer is built and added to the scene. It holds the scene and layer
 * only weakly, so a pending crop doesn't keep either of them alive. A null result shows a warning.
 * Both references are cleared after the first delivery, which makes the callback single-use.
 */
package cn.quavatro.xinyu.module.drawing.result;

import androidx.activity.result.ActivityResultCallback;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.crop.ImageCropView;

import app.drawing.model.CropParams;

import app.drawing2.DrawingLayerHelper;
import app.drawing2.ImageLayer;


import app.scene.Scene;

import app.toast.Alerts;

import java.lang.ref.WeakReference;

public class ImageLayerCropResultCallback implements ActivityResultCallback<ImageCropView.CropResult> {
   public final WeakReference<Scene> sceneRef;
   public final WeakReference<ImageLayer> targetRef ;
   public ImageLayerCropResultCallback(Scene scene, ImageLayer target) {
       // A null argument leaves its reference field null, and onActivityResult checks for that
       // before reading it.
       this.sceneRef = scene == null ? null : new WeakReference<>(scene);
       this.targetRef = target == null ? null : new WeakReference<>(target);
   }
   @Override
   public void onActivityResult(ImageCropView.CropResult result) {
       Scene scene = this.sceneRef == null ? null : sceneRef.get();
       ImageLayer target = this.targetRef == null ? null : targetRef.get();
       CropParams crop = null;
       if (result != null) {
           // The crop rectangle edges and the rotation are copied from the result into the
           // parameters the layers use.
           crop = new CropParams(result.left, result.top, result.right, result.bottom, result.rotate);
       }
       if (crop == null) {
           Alerts.showWarning(null, R.string.string_msg_error_resource_picker, 0);
       } else {
           // An existing target wins over the scene, so the scene only gets a new layer when no
           // target was given or it has been collected.
           if (target != null) {
               target.setImage(result.uri, crop);
           } else if (scene != null) {
               // The new image layer is sized from the scene's width and content height.
               app.text.ImageLayer image = app.text.ImageLayer.create(scene.getWidth(), scene.getContentHeight(), result.uri, 0f, crop, 0.6f);
               scene.insertLayers(-1, DrawingLayerHelper.create(image));
           }
       }
       // The references are cleared whatever the outcome, so a second delivery would find neither
       // the target nor the scene.
       if (this.targetRef != null) this.targetRef.clear();
       if (this.sceneRef != null) this.sceneRef.clear();
   }
}
