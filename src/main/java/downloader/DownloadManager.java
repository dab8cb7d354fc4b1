package downloader;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the callbacks waiting on each download url and hands them the download's events on the
 * main thread, in the order they were posted.
 */
public class DownloadManager {

    /**
     * One event of a download, told to a callback.
     */
    public interface CallbackTask {
        void run(DownloadCallback callback);
    }

    private static DownloadManager instance;

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * Drops the shared manager with its waiting callbacks and the events not yet told, when the
     * download service goes away.
     */
    public static synchronized void release() {
        if (instance != null) {
            instance.handler.removeCallbacksAndMessages(null);
            instance.callbacks.clear();
            instance = null;
        }
    }

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Map<String, List<DownloadCallback>> callbacks = new HashMap<>();

    public void addCallback(String url, DownloadCallback callback) {
        handler.post(() -> {
            List<DownloadCallback> list = callbacks.get(url);
            if (list == null) {
                list = new ArrayList<>();
                callbacks.put(url, list);
            }
            if (!list.contains(callback)) {
                list.add(callback);
            }
        });
    }

    /**
     * Tells the event to every callback of url.
     */
    public void post(String url, CallbackTask task) {
        handler.post(() -> {
            List<DownloadCallback> list = callbacks.get(url);
            if (list != null) {
                for (DownloadCallback callback : new ArrayList<>(list)) {
                    task.run(callback);
                }
            }
        });
    }

    /**
     * Drops the callbacks of url once the events posted before have been told.
     */
    public void remove(String url) {
        handler.post(() -> callbacks.remove(url));
    }
}
