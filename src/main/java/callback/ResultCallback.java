package callback;

/**
 * Told the result of an asynchronous step, e.g. whether an SDK finished starting.
 */
public interface ResultCallback<T> {
    void onResult(T result);
}
