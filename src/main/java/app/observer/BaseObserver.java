package app.observer;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Observer that keeps its subscription and releases it through reset() once the stream ends,
 * whether it completed or failed. Subclasses override only the callbacks they need.
 */
public class BaseObserver<T> implements Observer<T> {

    public Disposable disposable;

    @Override
    public void onSubscribe(@NonNull Disposable d) {
        disposable = d;
    }

    @Override
    public void onNext(@NonNull T t) {
    }

    @Override
    public void onError(@NonNull Throwable e) {
        e.printStackTrace();
        reset();
    }

    @Override
    public void onComplete() {
        reset();
    }

    public boolean isDisposed() {
        return disposable == null || disposable.isDisposed();
    }

    /**
     * Cancels the subscription if it is still running and drops it.
     */
    public void reset() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = null;
    }
}
