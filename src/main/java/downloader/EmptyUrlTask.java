/*
 * Carries the service and task so that DownloadManager, on the main thread, can pass each callback
 * of the url to DownloadService.notifyEmptyUrl.
 */
package downloader;

import cn.quavatro.core.module.download.DownloadService;

/**
 * The download had no url.
 */
public class EmptyUrlTask implements DownloadManager.CallbackTask {

    public final DownloadService service;
    public final DownloadTask task;

    public EmptyUrlTask(DownloadService service, DownloadTask task) {
        this.service = service;
        this.task = task;
    }

    @Override
    public void run(DownloadCallback callback) {
        DownloadService.notifyEmptyUrl(service, task, callback);
    }
}
