package events;

import org.greenrobot.eventbus.EventBus;

/**
 * Gives the app's EventBus through a wrapper that keeps track of the subscribers registered
 * through it.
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
     * Forgets the subscribers that came through this helper when core state is reset. They are
     * pages that are still open and unregister themselves as they close, so they stay registered
     * with the bus.
     */
    public void release() {
        subscribers.clear();
    }

    /**
     * Drops the bus's sticky events and its cache of event type hierarchies.
     */
    public static void clearCaches() {
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.clearCaches();
    }
}
