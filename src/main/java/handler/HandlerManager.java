package handler;

import android.os.Handler;
import android.os.Looper;

/**
 * Shared handlers, so that code off the main thread can post work to it.
 */
public class HandlerManager {

    private static HandlerManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized HandlerManager getInstance() {
        if (instance == null) {
            instance = new HandlerManager();
        }
        return instance;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }
}
