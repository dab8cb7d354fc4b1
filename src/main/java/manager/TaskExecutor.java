package manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared background executor for short app tasks. release shuts it down; the next getInstance
 * starts a new one.
 */
public class TaskExecutor {

    public static TaskExecutor instance;

    public final ExecutorService executor = Executors.newFixedThreadPool(4);

    public static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    /**
     * Tasks already submitted still run; new ones go to the next instance.
     */
    public static synchronized void release() {
        if (instance != null) {
            instance.executor.shutdown();
            instance = null;
        }
    }
}
