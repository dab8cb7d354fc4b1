package app.task;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.rxjava3.functions.Function;
import progress.ProgressCallback;

/**
 * A stream step that reports how far it has come. Its own progress (0 to 100) is mapped into the
 * range given to withProgress and handed to the callback on the main thread; a job that runs as
 * one part of a longer chain so fills only its part of the dialog.
 */
public abstract class BaseMapper<T, R> implements Function<T, R> {

    public static final Handler MAIN = new Handler(Looper.getMainLooper());

    public ProgressCallback progress;
    public int from = 0;
    public int to = 100;
    public String message;
    public boolean dataChanged;

    public BaseMapper<T, R> withProgress(ProgressCallback progress, int from, int to) {
        this.progress = progress;
        this.from = from;
        this.to = to;
        return this;
    }

    /**
     * percent of this step's own work, 0 to 100.
     */
    public void setProgress(int percent) {
        final ProgressCallback callback = progress;
        if (callback == null) {
            return;
        }
        final int step = from + (to - from) * Math.max(0, Math.min(100, percent)) / 100;
        MAIN.post(() -> callback.onProgressStep(step));
    }

    public void publishProgress(int percent) {
        setProgress(percent);
    }

    /**
     * The text that describes what the step is doing now.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Marks that the step changed stored data on its way (cached templates refreshed, for one).
     */
    public void notifyDataChanged() {
        dataChanged = true;
    }

    public boolean isDataChanged() {
        return dataChanged;
    }
}
