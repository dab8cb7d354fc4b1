package events;

import org.greenrobot.eventbus.EventBus;

/**
 * Gives the app's EventBus through a wrapper that can drop every subscriber at once when core
 * state is reset.
 */
public class EventBusHelper {

    public static EventBusHelper instance;

    public final EventBus bus = EventBus.getDefault();
    public final java.util.Set<Object> subscribers = java.util.Collections.synchronizedSet(new java.util.HashSet<>());

    public static synchronized EventBusHelper getDefault() {
        if (instance == null) {
            instance = new EventBusHelper();
        }
        return instance;
    }

    public void register(Object subscriber) {
        if (!bus.isRegistered(subscriber)) {
            bus.register(subscriber);
        }
        subscribers.add(subscriber);
    }

    public void unregister(Object subscriber) {
        if (bus.isRegistered(subscriber)) {
            bus.unregister(subscriber);
        }
        subscribers.remove(subscriber);
    }

    /**
     * Unregisters every subscriber that came through this helper.
     */
    public void release() {
        synchronized (subscribers) {
            for (Object subscriber : subscribers) {
                if (bus.isRegistered(subscriber)) {
                    bus.unregister(subscriber);
                }
            }
            subscribers.clear();
        }
    }

    /**
     * Drops the bus's sticky events and its cache of event type hierarchies.
     */
    public static void clearCaches() {
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.clearCaches();
    }
}
