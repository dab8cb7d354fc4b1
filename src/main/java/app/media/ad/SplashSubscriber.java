/*
 * Receives the freshly fetched splash when there is no valid cached one. It shows the splash with
 * the arguments captured from openSplash, or reports a failure to the listener.
 */
package app.media.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cn.quavatro.core.component.media.ed.bean.SplashMediaBean;

import app.observer.BaseObserver;
import ads.AdListener;

import java.util.Map;

public class SplashSubscriber extends BaseObserver<SplashMediaBean> {
    public final MediaAdProvider provider;
    public final AdListener listener;
    public final Activity activity;
    public final Map params;
    public final ViewGroup container;
    public final View view;
    public final long startTime;

    public SplashSubscriber(MediaAdProvider provider, AdListener listener, Activity activity, Map params, ViewGroup container, View view, long startTime) {
        this.provider = provider;
        this.listener = listener;
        this.activity = activity;
        this.params = params;
        this.container = container;
        this.view = view;
        this.startTime = startTime;
    }

    @Override
    public void onNext(@io.reactivex.rxjava3.annotations.NonNull SplashMediaBean splashMediaBean) {
        // Runs on the main thread because requestSplash observes there, so showSplash can add
        // views to the container.
        MediaAdProvider.showSplashMedia(provider, activity, params, container, view, splashMediaBean, startTime, listener);
    }

    @Override
    public void onError(@io.reactivex.rxjava3.annotations.NonNull Throwable e) {
        // Failed requests land here, and so do null, non-zero-code or empty responses, because
        // parseSplashResult then returns null and RxJava 3 turns a null map result into an error.
        if (listener != null) {
            listener.onError(provider.getProviderType(), "内容加载失败!");
        }
    }
}
