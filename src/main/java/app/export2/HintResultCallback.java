/*
 * Callback that holds one PosterActionHandler, its data and its view context, and forwards them
 * with each Boolean result to PosterActionHandler.handleMemberCheck.
 */
package app.export2;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import app.util.Consumer;
import app.util.Dispatcher;

public final class HintResultCallback implements Consumer {

    public final PosterActionHandler owner;
    public final Object data;
    public final RecyclerView recyclerView;
    public final Context context;
    public final Object extra;

    public HintResultCallback(PosterActionHandler owner, Object data, RecyclerView recyclerView, Context context, Object extra) {
        this.owner = owner;
        this.data = data;
        this.recyclerView = recyclerView;
        this.context = context;
        this.extra = extra;
    }

    @Override
    public final void accept(Object value) {
        // The value must be a Boolean or null. Any other type throws ClassCastException here.
        PosterActionHandler.handleMemberCheck(owner, data, recyclerView, context, extra, (Boolean) value);
    }

    @Override
    public void acceptEntry(String key, Object value) {
        // Keyed entries go to Dispatcher with this callback as the target, not to
        // handleMemberCheck.
        Dispatcher.dispatch(this, key, value);
    }
}
