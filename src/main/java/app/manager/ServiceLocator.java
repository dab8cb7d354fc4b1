package app.manager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide instances of shared helpers, one a class. An instance is created on first request
 * through the class's no-argument constructor and kept until clear or refresh.
 */
public final class ServiceLocator {

    public static final Map<Class<?>, Object> instances = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> T get(Class<T> clazz) {
        Object instance = instances.get(clazz);
        if (instance == null) {
            synchronized (instances) {
                instance = instances.get(clazz);
                if (instance == null) {
                    instance = create(clazz);
                    instances.put(clazz, instance);
                }
            }
        }
        return (T) instance;
    }

    public static <T> T getService(Class<T> clazz) {
        return get(clazz);
    }

    /**
     * A class that can't be built this way is a programming error, so the failure is rethrown.
     */
    public static <T> T create(Class<T> clazz) {
        try {
            java.lang.reflect.Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + clazz.getName(), e);
        }
    }

    /**
     * Replaces every kept instance with a fresh one, so helpers that read stored data on creation
     * read it again (after a backup sync, for one).
     */
    public static void refresh() {
        synchronized (instances) {
            for (Class<?> clazz : instances.keySet()) {
                instances.put(clazz, create(clazz));
            }
        }
    }

    /**
     * Drops every instance; the next get creates a new one.
     */
    public static void clear() {
        instances.clear();
    }
}
