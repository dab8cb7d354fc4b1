package manager;

import java.util.ArrayList;
import java.util.List;

/**
 * Work queued during start-up to run once the app is ready. AppLauncher drops whatever is still
 * queued when it resets core state.
 */
public class StartupTasks {

    public static final List<Runnable> tasks = new ArrayList<>();

    public static synchronized void clear() {
        tasks.clear();
    }
}
