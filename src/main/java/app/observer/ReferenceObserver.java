package app.observer;

import java.lang.ref.WeakReference;

import io.reactivex.rxjava3.annotations.NonNull;

/**
 * Observer that holds its target (a view, a fragment, an activity...) only weakly, so a pending
 * request does not keep it alive. Results and errors reach the target only while it is still
 * there.
 */
public abstract class ReferenceObserver<R, T> extends BaseObserver<T> {

    public final WeakReference<R> reference;

    public ReferenceObserver(R reference) {
        this.reference = new WeakReference<>(reference);
    }

    public R getReference() {
        return reference.get();
    }

    /**
     * Lets go of the target, so a result that still arrives reaches no one.
     */
    public void clear() {
        reference.clear();
    }

    public abstract void onReferenceNext(R reference, T value);

    public abstract void onReferenceError(R reference, Throwable e);

    @Override
    public void onNext(@NonNull T t) {
        R r = reference.get();
        if (r != null) {
            onReferenceNext(r, t);
        }
    }

    @Override
    public void onError(@NonNull Throwable e) {
        R r = reference.get();
        if (r != null) {
            onReferenceError(r, e);
        } else {
            e.printStackTrace();
        }
        reset();
    }

    /**
     * Cancels the subscription and lets go of the target.
     */
    @Override
    public void reset() {
        super.reset();
        reference.clear();
    }
}
