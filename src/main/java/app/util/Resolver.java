/*
 * Maps a key to a value; CellRegistry uses it to map view types to cell classes.
 */
package app.util;

public interface Resolver<K, T> {
    T get(K k);
}
