package manager;

import app.manager.ServiceLocator;

/**
 * Hands back the process-wide instance of a feature module, so its state is shared.
 */
public final class ModuleManager {

    private ModuleManager() {
    }

    public static <T> T get(Class<T> clazz) {
        return ServiceLocator.get(clazz);
    }
}
