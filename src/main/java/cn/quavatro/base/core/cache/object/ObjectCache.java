/*
 * Caches objects by string key behind weak references, so an entry lasts only while something else
 * still references its object. get(key) only reads, while get(key, clazz) also builds a missing
 * object through createObjInstance, which subclasses can override, and stores it. release() sweeps
 * out entries whose objects are gone.
 */
package cn.quavatro.base.core.cache.object;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps weakly referenced instances by key and creates them on demand.
 */
public class ObjectCache<T> {

    /**
     * ConcurrentHashMap rejects null keys, so every lookup or store with a null key throws
     * NullPointerException.
     */
    private final Map<String, WeakReference<T>> mCache = new ConcurrentHashMap<String, WeakReference<T>>();

    public T get(String key) {
        WeakReference<T> ref = mCache.get(key);
        // A null result means either no entry or an entry whose object was already collected.
        return ref == null ? null : ref.get();
    }

    public T get(Class<T> clazz) {
        // Keys by simple class name, so two classes with the same simple name share one entry.
        return get(clazz.getSimpleName(), clazz);
    }

    public T get(String key, Class<T> clazz) {
        T t = null;
        t = get(key);
        if (t == null) {
            t = createObjInstance(key, clazz);
            // A failed creation returns null and stores nothing, so the next call tries again.
            if(t != null) mCache.put(key, new WeakReference<T>(t));
        }
        return t;
    }

    protected T createObjInstance(String key, Class<T> clazz) {
        T t = null;
        try {
            // Needs an accessible no-argument constructor, and otherwise the exception is printed
            // and null returned.
            t = clazz.newInstance();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return t;
    }

    public void clear() { mCache.clear(); }

    /**
     * Removes entries whose referents have been collected.
     */
    public void release() {
        Iterator<Map.Entry<String, WeakReference<T>>> iterator = mCache.entrySet().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getValue().get() == null) iterator.remove();
        }
    }

}
