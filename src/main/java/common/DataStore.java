package common;

import app.core.TempDataCache;

/**
 * Values handed between screens outside their intents, kept per receiving class. Shares its
 * store with TempDataCache, so clearing that clears these too.
 */
public class DataStore {

    private static final DataStore instance = new DataStore();

    public static DataStore getInstance() {
        return instance;
    }

    public void put(Class<?> owner, String key, Object value) {
        TempDataCache.get().put(owner, key, value);
    }

    /**
     * The value, left in place; def when there is none.
     */
    public <T> T get(Class<?> owner, String key, T def) {
        return TempDataCache.get().peek(owner, key, def, false);
    }

    /**
     * Drops every value kept for the class.
     */
    public void remove(Class<?> owner) {
        TempDataCache.get().clear(owner);
    }
}
