/*
 * Receives the text typed into the bottom edit dialog and, if the drawing view is still alive,
 * inserts it as a new text layer sized to the layer manager's canvas with a 26 dp text size. The
 * view is held weakly so a pending dialog does not keep it reachable, and the reference is cleared
 * after the first result, so any later result does nothing.
 */
package app.drawing.callback;

import android.text.TextUtils;

import cn.quavatro.drawing.DrawingView;
import cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragment;

import app.drawing2.DrawingLayerHelper;
import app.text.TextElement;
import app.display.DisplayUtils;

import java.lang.ref.WeakReference;

public class DialogTextCallback implements EditTextBottomDilaogFragment.TextCallback {

    public final WeakReference<DrawingView> viewRef;

    public DialogTextCallback(DrawingView view) {
        this.viewRef = view == null ? null : new WeakReference<>(view);
    }
    @Override
    public void onResult(String text) {
        DrawingView view = viewRef != null ? viewRef.get() : null;
        if (!TextUtils.isEmpty(text) && view != null) {
            TextElement textElement = TextElement.create(
                    view.getLayerManager().getWidth(),
                    view.getLayerManager().getHeight(),
                    DisplayUtils.dp(26.0f),
                    text
            );
            view.getLayerManager().insertLayers(-1, DrawingLayerHelper.toLayer(textElement));
        }
        if (viewRef != null) {
            viewRef.clear();
        }
    }
}
