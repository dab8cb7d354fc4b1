/*
 * Bridges a Consumer callback to the media-selection activity: accept passes the stored activity,
 * the context and the result to PluginSelectMediaActivity.dispatchMemberCheck, and keyed entries
 * go to Dispatcher.dispatch.
 */
package app.picker;

import android.app.Activity;

import cn.quavatro.xinyu.ui.plugin.PluginSelectMediaActivity;
import app.util.Consumer;
import app.util.Dispatcher;

public final class MediaPickCallback implements Consumer {

    public final PluginSelectMediaActivity activity;
    public final Activity context;

    public MediaPickCallback(PluginSelectMediaActivity activity, Activity context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public final void accept(Object success) {
        // The cast throws ClassCastException for any non-Boolean argument.
        PluginSelectMediaActivity.dispatchMemberCheck(activity, context, (Boolean) success);
    }

    @Override
    public void acceptEntry(String key, Object value) {
        Dispatcher.dispatch(this, key, value);
    }

}
