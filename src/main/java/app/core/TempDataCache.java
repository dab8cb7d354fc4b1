package app.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Data handed to a screen outside its arguments (lists too large for a Bundle), kept per
 * receiving class until it is taken or cleared.
 */
public final class TempDataCache {

    private static TempDataCache instance;

    private final Map<Class<?>, Map<String, Object>> values = new HashMap<>();

    private TempDataCache() {
    }

    public static synchronized TempDataCache get() {
        if (instance == null) {
            instance = new TempDataCache();
        }
        return instance;
    }

    public synchronized void put(Class<?> owner, String key, Object value) {
        Map<String, Object> map = values.get(owner);
        if (map == null) {
            map = new HashMap<>();
            values.put(owner, map);
        }
        map.put(key, value);
    }

    /**
     * The value, left in place unless remove is true; def when there is none.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T peek(Class<?> owner, String key, T def, boolean remove) {
        Map<String, Object> map = values.get(owner);
        if (map == null || !map.containsKey(key)) {
            return def;
        }
        return (T) (remove ? map.remove(key) : map.get(key));
    }

    /**
     * The value, removed from the cache; def when there is none.
     */
    public <T> T take(Class<?> owner, String key, T def) {
        return peek(owner, key, def, true);
    }

    public synchronized void clear(Class<?> owner) {
        values.remove(owner);
    }

    public synchronized void clearAll() {
        values.clear();
    }
}
