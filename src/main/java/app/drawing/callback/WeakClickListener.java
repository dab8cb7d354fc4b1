/*
 * Listens for dialog clicks while holding its layer and menu controller weakly, so an open dialog
 * does not keep them reachable. Only the R.id.submit button confirms the layer, and for a
 * GroupLayer2 the controller is then told that no layer is selected. The layer reference is
 * cleared after any click, so later clicks do nothing.
 */
package app.drawing.callback;

import android.content.DialogInterface;

import cn.quavatro.xinyu.R;

import app.drawing.edit.DrawingMenuController;
import app.drawing2.GroupLayer2;
import app.drawing2.Layer;

import java.lang.ref.WeakReference;

public class WeakClickListener implements DialogInterface.OnClickListener {

    public final WeakReference<Layer> ownerRef;
    public final WeakReference<DrawingMenuController> callbackRef;

    public WeakClickListener(Layer owner, DrawingMenuController callback) {
        this.ownerRef = new WeakReference<>(owner);
        this.callbackRef = new WeakReference<>(callback);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Layer layer = ownerRef.get();
        if (layer != null) {
            if (which == R.id.submit) {
                layer.confirm();
                if (layer instanceof GroupLayer2) {
                    DrawingMenuController controller = callbackRef.get();
                    if (controller != null) {
                        controller.onLayerSelected(null);
                    }
                }
            }
        }
        ownerRef.clear();
    }
}
