/*
 * Static helpers over Cache: getOrDefault returns the default when get gives null, and putForever
 * calls put with a lifetime of 0.
 */
package app.storage;

import java.io.Serializable;

public final class CacheHelper {

    public static Serializable getOrDefault(Cache cache, String key, Serializable defaultValue){
        Serializable value = cache.get(key);
        return value != null ? value : defaultValue;
    }

    public static boolean putForever(Cache cache, String key, Serializable value){
        return cache.put(key, value, 0L);
    }
}
