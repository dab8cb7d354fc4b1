/*
 * Holds the task and the failure message, and for each callback registered on the url, run
 * forwards them to DownloadService.notifyError.
 */
package downloader;

import cn.quavatro.core.module.download.DownloadService;

/**
 * The download failed with message.
 */
public class ErrorTask implements DownloadManager.CallbackTask {

    public final DownloadTask task;
    public final String message;

    public ErrorTask(DownloadTask task, String message) {
        this.task = task;
        this.message = message;
    }

    @Override
    public void run(DownloadCallback callback) {
        DownloadService.notifyError(task, message, callback);
    }
}
