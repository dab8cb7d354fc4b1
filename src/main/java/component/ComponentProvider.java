package component;

import app.manager.ServiceLocator;

/**
 * Hands back the process-wide instance of a helper class, the one ServiceLocator keeps.
 */
public final class ComponentProvider {

    private ComponentProvider() {
    }

    public static <T> T get(Class<T> clazz) {
        return ServiceLocator.get(clazz);
    }
}
