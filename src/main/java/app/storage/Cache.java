/*
 * A key-value store of Serializable values with lifetimes on put, presence checks, removal,
 * clearing, a size count and an enable switch.
 */
package app.storage;

import java.io.Serializable;

public interface Cache {

    <T extends Serializable> T store(String key, T value);

    boolean contains(String key);

    boolean remove(String key);

    void clear();

    <T extends Serializable> boolean put(String key, T value, long lifetime);

    boolean putIfAbsent(String key, Serializable value);

    boolean setEnabled(boolean enabled);

    <T extends Serializable> T get(String key);

    long size();
}
