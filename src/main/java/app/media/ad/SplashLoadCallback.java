/*
 * Carries the arguments of a single openSplash call across the asynchronous cache read, then
 * passes the cached value to the provider's loadSplash.
 */
package app.media.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;
import java.util.Map;

import app.util.Consumer;
import app.util.Dispatcher;
import ads.AdListener;

public final class SplashLoadCallback implements Consumer {
    public final MediaAdProvider provider;
    public final Activity activity;
    public final Map params;
    public final ViewGroup container;
    public final View view;
    public final long startTime;
    public final AdListener listener;

    public SplashLoadCallback(MediaAdProvider provider, Activity activity, Map params, ViewGroup container, View view, long startTime, AdListener listener) {
        this.provider = provider;
        this.activity = activity;
        this.params = params;
        this.container = container;
        this.view = view;
        this.startTime = startTime;
        this.listener = listener;
    }

    @Override
    public final void accept(Object value) {
        // A null value passes the cast and makes loadSplash fetch from the network; a value that
        // is not Serializable throws ClassCastException here.
        MediaAdProvider.dispatchSplashMedia(this.provider, this.activity, this.params, this.container, this.view, this.startTime, this.listener, (Serializable) value);
    }

    @Override
    public void acceptEntry(String event, Object data) {
        // Named events go to Dispatcher with this callback as their target.
        Dispatcher.dispatch(this, event, data);
    }
}
