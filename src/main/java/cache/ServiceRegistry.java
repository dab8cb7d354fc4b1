/*
 * Keeps one lazily created instance of each ManagedService class in a process-wide registry keyed
 * by class name. Static get goes through getInstance to the shared registry, and obtain builds a
 * missing service by reflection and stores it for later calls. destroy releases every stored
 * service, empties the map and drops the shared instance, so the next getInstance starts a new,
 * empty registry.
 */
package cache;

import log.Logger;

import service.ManagedService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings({"unchecked", "unused"})
public class ServiceRegistry {

    public static ServiceRegistry instance;

    // Keys come from Class.getName, so two classes with the same simple name in different packages
    // stay separate.
    public final Map<String, ManagedService> services = new ConcurrentHashMap<>();

    public final void init() {
    }

    public static <T extends ManagedService> T get(Class<? extends T> clazz) {
        return getInstance().obtain(clazz);
    }

    // Creates the service on first request and keeps it by class name.
    public final <T extends ManagedService> T obtain(Class<? extends T> clazz) {
        String key = clazz.getName();
        ManagedService service = services.get(key);
        if (service == null) {
            try {
                // This needs an accessible no-argument constructor. If construction throws, the
                // error is logged and service stays null.
                service = clazz.newInstance();
                services.put(key, service);
            } catch (Exception e) {
                Logger.error("Exception", e.getLocalizedMessage());
            }
        }
        // When construction failed, callers of both get and obtain receive null rather than an
        // exception.
        return (T) service;
    }

    public static ServiceRegistry getInstance() {
        if (instance == null) {
            instance = new ServiceRegistry();
        }
        return instance;
    }

    public final void releaseAll() {
        for (ManagedService value : services.values()) {
            value.release();
        }
        // Clearing after release means a later obtain builds new instances instead of handing back
        // released ones.
        services.clear();
    }

    public static void destroy() {
        if (instance != null) {
            instance.releaseAll();
            instance = null;
        }
    }
}
