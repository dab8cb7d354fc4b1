/*
 * Consumes a string value and, while the weakly held drawing view is still alive, inserts it as a
 * new logo text layer sized to the layer manager's canvas. accept casts its value to String, so a
 * value of another type throws ClassCastException. Named entries are handed to Dispatcher with
 * this object. The weak reference is cleared after the first addText call.
 */
package app.drawing.callback;

import android.text.TextUtils;

import app.drawing2.DrawingLayerHelper;
import app.util.Consumer;
import app.util.Dispatcher;
import app.text.LogoLayer;

import cn.quavatro.drawing.DrawingView;

import java.lang.ref.WeakReference;

public class TextLayerCallback implements Consumer {

    public final WeakReference<DrawingView> viewRef;

    public TextLayerCallback(DrawingView view) {
        this.viewRef = view == null ? null : new WeakReference<>(view);
    }


    @Override
    public void accept(Object value) {
        addText((String) value);
    }

    public void addText(String text) {
        DrawingView view = viewRef != null ? viewRef.get() : null;
        if (!TextUtils.isEmpty(text) && view != null) {
            LogoLayer textElement = LogoLayer.create(
                    view.getLayerManager().getWidth(),
                    view.getLayerManager().getHeight(),
                    text
            );
            view.getLayerManager().insertLayers(-1, DrawingLayerHelper.toLayer(textElement));
        }
        if (viewRef != null) {
            viewRef.clear();
        }
    }

    @Override
    public void acceptEntry(String name, Object value) {
        Dispatcher.dispatch(this, name, value);
    }
}
