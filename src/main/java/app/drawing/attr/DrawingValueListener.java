/*
 * Hands each single value to the drawing attribute fragment as its parameter time, cast to Long,
 * and sends keyed entries to the shared dispatcher with this listener as the target.
 */
package app.drawing.attr;

import cn.quavatro.xinyu.module.drawing.fragment.common.DrawingAttributeFragment;

import app.util.Consumer;
import app.util.Dispatcher;

public final class DrawingValueListener implements Consumer {
    public final DrawingAttributeFragment fragment;

    public DrawingValueListener(DrawingAttributeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void accept(Object value) {
        this.fragment.setParamTime((Long) value);
    }

    @Override
    public void acceptEntry(String path, Object value) {
        Dispatcher.dispatch(this, path, value);
    }
}
