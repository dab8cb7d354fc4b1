/*
 * A one-value callback; acceptEntry does nothing unless it is overridden.
 */
package app.util;

public interface Consumer<T> {

    void accept(T t);

    default void acceptEntry(String key, T t) {}
}
