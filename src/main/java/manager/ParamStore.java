package manager;

import java.util.HashMap;
import java.util.Map;

/**
 * Launch parameters of a screen that don't fit in its intent (designs, fillers, maps), kept per
 * screen class until the screen consumes or clears them.
 */
public final class ParamStore {

    private static ParamStore instance;

    private final Map<Class<?>, Map<String, Object>> params = new HashMap<>();

    private ParamStore() {
    }

    public static synchronized ParamStore getInstance() {
        if (instance == null) {
            instance = new ParamStore();
        }
        return instance;
    }

    public synchronized void putParam(Class<?> owner, String key, Object value) {
        Map<String, Object> map = params.get(owner);
        if (map == null) {
            map = new HashMap<>();
            params.put(owner, map);
        }
        map.put(key, value);
    }

    /**
     * The parameter, removed when remove is true; def when there is none. A parameter of another
     * type fails at the caller's assignment.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T getParam(Class<?> owner, String key, T def, boolean remove) {
        Map<String, Object> map = params.get(owner);
        if (map == null || !map.containsKey(key)) {
            return def;
        }
        return (T) (remove ? map.remove(key) : map.get(key));
    }

    public synchronized void clearParams(Class<?> owner) {
        params.remove(owner);
    }

    public synchronized void clearAll() {
        params.clear();
    }
}
