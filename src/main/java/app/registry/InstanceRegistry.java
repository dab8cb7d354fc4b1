package app.registry;

import app.manager.ServiceLocator;

/**
 * Hands back the process-wide instance of a helper class, the one ServiceLocator keeps.
 */
public final class InstanceRegistry {

    private InstanceRegistry() {
    }

    public static <T> T get(Class<T> clazz) {
        return ServiceLocator.get(clazz);
    }
}
