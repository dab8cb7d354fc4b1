/*
 * Wraps a consumer so that only a true result from the reward dialog reaches it; other results are
 * dropped through notifyIfTrue.
 */
package membership;

import app.util.Consumer;
import app.util.Dispatcher;

public final class TrueCallback implements Consumer {

    public final Consumer callback;

    public TrueCallback(Consumer callback) {
        this.callback = callback;
    }

    @Override
    public final void accept(Object result) {
        MemberManager.notifyIfTrue(callback, (Boolean) result);
    }

    @Override
    public void acceptEntry(String method, Object payload) {
        Dispatcher.dispatch(this, method, payload);
    }
}
