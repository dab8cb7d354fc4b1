/*
 * Carries the PosterExporter host, a context, the params map and a Scene callback, so that a later
 * Boolean result can be passed together with them to PosterExporter.handleRewardResult.
 */
package app.export2;

import android.content.Context;

import java.util.Map;

import app.scene.Scene;
import app.util.Consumer;
import app.util.Dispatcher;

public final class PermissionResultListener implements Consumer {
    public final PosterExporter host;
    public final Context context;
    public final Map<String, Object> params;
    public final Scene callback;

    public PermissionResultListener(PosterExporter host, Context context, Map<String, Object> params, Scene callback) {
        this.host = host;
        this.context = context;
        this.params = params;
        this.callback = callback;
    }

    /**
     * The result must be a Boolean; any other value fails the cast before the handler runs.
     */
    @Override
    public final void accept(Object result) {
        PosterExporter.handleRewardResult(host, context, params, callback, (Boolean) result);
    }

    /**
     * Keyed entries are forwarded to Dispatcher.dispatch with this listener as the target.
     */
    @Override
    public void acceptEntry(String key, Object value) {
        Dispatcher.dispatch(this, key, value);
    }
}
