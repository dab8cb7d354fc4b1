// Stand-in for androidx.lifecycle:lifecycle-runtime's LifecycleRegistry: the Lifecycle that activities and
// fragments drive, walking each observer through every event between its state and the new one.
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class LifecycleRegistry extends Lifecycle {

    private final LinkedHashMap<LifecycleObserver, ObserverEntry> observers = new LinkedHashMap<>();
    /**
     * The owner is held strongly here, where androidx keeps it in a WeakReference.
     */
    private final LifecycleOwner owner;
    private State state = State.INITIALIZED;

    public LifecycleRegistry(LifecycleOwner owner) {
        this.owner = owner;
    }

    @Override
    public void addObserver(LifecycleObserver observer) {
        if (observers.containsKey(observer)) {
            return;
        }
        ObserverEntry entry = new ObserverEntry(observer, state == State.DESTROYED ? State.DESTROYED : State.INITIALIZED);
        observers.put(observer, entry);
        entry.moveTo(state);
    }

    @Override
    public void removeObserver(LifecycleObserver observer) {
        observers.remove(observer);
    }

    @Override
    public State getCurrentState() {
        return state;
    }

    public void setCurrentState(State next) {
        if (state == next) {
            return;
        }
        state = next;
        // Observers are walked in the order they were added in both directions; androidx walks
        // them in reverse order when the state goes down, so the newest observer hears ON_PAUSE,
        // ON_STOP and ON_DESTROY first.
        for (Map.Entry<LifecycleObserver, ObserverEntry> e : new ArrayList<>(observers.entrySet())) {
            if (observers.get(e.getKey()) == e.getValue()) {
                e.getValue().moveTo(next);
            }
        }
    }

    public void handleLifecycleEvent(Event event) {
        setCurrentState(event.getTargetState());
    }

    private final class ObserverEntry {
        final LifecycleEventObserver observer;
        State state;

        ObserverEntry(LifecycleObserver observer, State state) {
            this.observer = Lifecycling.lifecycleEventObserver(observer);
            this.state = state;
        }

        void moveTo(State target) {
            while (state.compareTo(target) < 0 && LifecycleRegistry.this.state.compareTo(state) > 0) {
                Event event = Event.upFrom(state);
                state = event.getTargetState();
                observer.onStateChanged(owner, event);
            }
            while (state.compareTo(target) > 0 && LifecycleRegistry.this.state.compareTo(state) < 0) {
                Event event = Event.downFrom(state);
                if (event == null) {
                    state = target;
                    break;
                }
                state = event.getTargetState();
                observer.onStateChanged(owner, event);
            }
        }
    }
}
