/*
 * Wraps the task so DownloadManager can tell each callback of its url, through
 * DownloadService.notifyStart, that fetching has begun.
 */
package downloader;

import cn.quavatro.core.module.download.DownloadService;

/**
 * The download has begun.
 */
public class StartTask implements DownloadManager.CallbackTask {

    public final DownloadTask task;

    public StartTask(DownloadTask task) {
        this.task = task;
    }

    @Override
    public void run(DownloadCallback callback) {
        DownloadService.notifyStart(task, callback);
    }
}
