/*
 * Holds a context, an Observable and a parameter map, and when it receives a count it passes all
 * of them to PosterExporter.startExport.
 */
package app.export2;

import io.reactivex.rxjava3.core.Observable;
import android.content.Context;

import java.util.Map;

import app.util.Consumer;
import app.util.Dispatcher;


public final class IntResultListener implements Consumer {
    public final Context context;
    public final Observable source;
    public final Map<String, Object> params;

    public IntResultListener(Context context, Observable source, Map<String, Object> params) {
        this.context = context;
        this.source = source;
        this.params = params;
    }

    /**
     * The value must be an Integer; any other type fails the cast before the export starts.
     */
    @Override
    public final void accept(Object count) {
        PosterExporter.startExport(context, source, params, (Integer) count);
    }

    /**
     * Keyed entries go to Dispatcher.dispatch with this listener itself as the target.
     */
    @Override
    public void acceptEntry(String key, Object value) {
        Dispatcher.dispatch(this, key, value);
    }
}
