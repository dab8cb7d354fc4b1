/*
 * Declares a task store that can report a capacity, list tasks, submit a batch, create a task from
 * a file and URL, and remove tasks by name. Progress for submitted tasks is reported through
 * TaskListener callbacks.
 */
package app.download;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.List;

public interface TaskManager {

    /**
     * TaskListener gets per-task start, download, completion and failure callbacks and also
     * supplies a retry count. onDownloaded may throw.
     */
    interface TaskListener {

        long getMaxRetries();

        void onDownloaded(String name, @NonNull File file, @NonNull String urlString, @NonNull long updatedAt, long size) throws Exception;

        void onComplete(String name, @NonNull String url);

        void onFailed(String name);

        void onStart(String name);
    }

    long getCapacity();

    List<TaskItem> listTasks() throws Exception;

    int submitTasks(@NonNull List<TaskItem> tasks, @NonNull TaskListener listener) throws Exception;

    TaskItem createTask(@NonNull File file, @NonNull String urlString, @NonNull long updatedAt, long size) throws Exception;

    int removeTasks(@NonNull String... names) throws Exception;

}
