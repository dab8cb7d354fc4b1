/*
 * Delivers named events to observers held only through weak references, so an observer with no
 * other strong reference can be collected and is dropped when an event next reaches it. observe
 * registers an observer under an event name once. post calls each live observer for that name in
 * registration order, on the calling thread.
 */
package cn.quavatro.xinyu.module.event;

import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EventBus {

    private static EventBus mInstance = null;

    public static EventBus get() {
        if (mInstance == null) mInstance = new EventBus();
        return mInstance;
    }

    private Map<String, List<ObserverReference>> mObservers = new ConcurrentHashMap<>();

    private EventBus() {
    }

    public void postEmpty(String eventName) {
        post(eventName, null);
    }

    /**
     * Posting a name that has no observers still creates and stores an empty list for it.
     */
    public <T> void post(String eventName, T data) {
        if (TextUtils.isEmpty(eventName)) return;
        List<ObserverReference> observers = getObserver(eventName);
        // Iterating over a copy lets observers be added or removed during a callback without
        // disturbing this loop.
        Iterator<ObserverReference> iterator = new ArrayList<>(observers).iterator();
        while (iterator.hasNext()) {
            ObserverReference ref = iterator.next();
            Observer<T> observer = ref.get();
            if (null == observer) {
                observers.remove(ref);
                continue;
            }
            observer.onChanged(eventName, data);
        }
    }

    public void observe(String eventName, Observer observer) {
        if (null == observer) return;
        ObserverReference ref = new ObserverReference(observer);
        List<ObserverReference> observers = getObserver(eventName);
        // ObserverReference.equals compares referents, so the same observer object is added only
        // once per event name.
        if (observers.contains(ref)) return;
        observers.add(ref);
    }

    private List<ObserverReference> getObserver(String eventName) {
        List<ObserverReference> observers = mObservers.get(eventName);
        if (null == observers) {
            observers = new ArrayList<>();
            mObservers.put(eventName, observers);
        }
        return observers;
    }

    public interface Observer<T> {
        void onChanged(String eventName, T data);
    }

    public static class ObserverReference extends WeakReference<Observer> {
        public ObserverReference(Observer observer) {
            super(observer);
        }

        /**
         * Equal to another reference pointing at the same observer, and also to that observer
         * object itself.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null) return false;
            if (obj instanceof Observer)
                return obj == get();
            if (obj instanceof ObserverReference)
                return ((ObserverReference) (obj)).get() == get();
            return super.equals(obj);
        }
    }

}
