package app.util;

/**
 * Receives the answer of a dialog or other one-off request.
 */
public interface ResultListener<T> {
    void accept(T result);
}
