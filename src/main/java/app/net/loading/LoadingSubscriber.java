/*
 * Observer that mirrors a stream's outcome onto a loading indicator held only weakly, so the
 * indicator can be collected while a request runs. onNext and onError report loading as finished,
 * with success true or false, before passing on to the parent observer. release clears the
 * reference before the parent's release runs.
 */
package app.net.loading;

import io.reactivex.rxjava3.annotations.NonNull;
import cache.WeakDisposableObserver;

import java.lang.ref.WeakReference;

import selection.LoadingState;


/**
 * 异步加载处理基类
 *
 * @param <T> 处理的数据类型
 */
public abstract class LoadingSubscriber<T, L> extends WeakDisposableObserver<T, L> {

    public final WeakReference<LoadingState> loadingViewRef;

    public LoadingSubscriber(L target, LoadingState loadingView) {
        super(target);
        this.loadingViewRef = loadingView == null ? null : new WeakReference<>(loadingView);
    }

    @Override
    public void release() {
        if (this.loadingViewRef != null) {
            this.loadingViewRef.clear();
        }

        super.release();
    }

    public void updateLoading(boolean loading, boolean success) {
        // Does nothing once the view has been collected or if none was given.
        LoadingState view = this.loadingViewRef == null ? null : this.loadingViewRef.get();
        if (view != null) {
            view.setLoadingStatus(loading, success);
        }
    }

    @Override
    public void onError(@NonNull Throwable e) {
        updateLoading(false, false);
        super.onError(e);
    }

    @Override
    public void onNext(@NonNull T t) {
        updateLoading(false, true);
        super.onNext(t);
    }
}
