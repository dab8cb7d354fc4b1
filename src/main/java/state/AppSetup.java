package state;

import java.util.HashSet;
import java.util.Set;

/**
 * Which one-time set-up steps have run in this process. clear forgets the steps that depend on
 * core state; reset forgets every step, as after the privacy consent is withdrawn.
 */
public class AppSetup {

    public static final Set<String> coreSteps = new HashSet<>();
    public static final Set<String> steps = new HashSet<>();

    public static synchronized void clear() {
        coreSteps.clear();
    }

    public static synchronized void reset() {
        coreSteps.clear();
        steps.clear();
    }
}
