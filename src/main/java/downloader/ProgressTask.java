/*
 * Captures total when it is posted and stores no percentage itself. DownloadService.notifyProgress
 * gets the service, task and total for each callback the manager runs it on.
 */
package downloader;

import cn.quavatro.core.module.download.DownloadService;

/**
 * The service's current percentage of a download of total bytes.
 */
public class ProgressTask implements DownloadManager.CallbackTask {

    public final DownloadService service;
    public final DownloadTask task;
    public final long total;

    public ProgressTask(DownloadService service, DownloadTask task, long total) {
        this.service = service;
        this.task = task;
        this.total = total;
    }

    @Override
    public void run(DownloadCallback callback) {
        DownloadService.notifyProgress(service, task, total, callback);
    }
}
