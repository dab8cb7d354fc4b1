/*
 * Base RxJava observer that holds its target only through a weak reference and passes each item to
 * accept while the target is still reachable. onSubscribe stores the subscription's Disposable,
 * and dispose, onComplete and onError all clear it. release also clears the weak reference, so no
 * later item reaches the target.
 */
package cache;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observer;
import java.lang.ref.WeakReference;




public abstract class WeakDisposableObserver<T, L> implements Observer<T> {

    public WeakReference<L> ref;
    public Disposable disposable;

    public WeakDisposableObserver(L target) {
        ref = new WeakReference<>(target);
    }

    public void release() {
        dispose();
        if (ref != null) {
            ref.clear();
        }
    }

    public abstract void accept(@NonNull L target, T t);

    public Disposable getDisposable() {
        return disposable;
    }

    public L get() {
        return ref == null ? null : ref.get();
    }

    public boolean isDisposed() {
        // Returns false once the stored disposable has been cleared, which includes after
        // completion or error.
        return disposable != null && disposable.isDisposed();
    }

    public void dispose() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = null;
    }

    @Override
    public void onComplete() {
        disposable = null;
    }

    @Override
    public void onError(@NonNull Throwable e) {
        disposable = null;
    }

    @Override
    public void onNext(@NonNull T t) {
        // Items that arrive after the target has been collected are dropped without notice.
        L target = ref.get();
        if (target != null) {
            accept(target, t);
        }
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {
        disposable = d;
    }

}
