package app.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.manager.ServiceLocator;

/**
 * Instances kept under keys, each created on first request through its class's no-argument
 * constructor.
 */
public class InstanceCache<K, V> {

    public final Map<K, V> instances = new ConcurrentHashMap<>();

    /**
     * The instance kept under the key, or a new one of the type, kept from now on.
     */
    public V getOrCreate(K key, Class<? extends V> type) {
        V instance = instances.get(key);
        if (instance == null) {
            synchronized (instances) {
                instance = instances.get(key);
                if (instance == null) {
                    instance = ServiceLocator.create(type);
                    instances.put(key, instance);
                }
            }
        }
        return instance;
    }

    /**
     * Drops every kept instance.
     */
    public void destroy() {
        instances.clear();
    }
}
