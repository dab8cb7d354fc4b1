/*
 * Posted through DownloadManager when no folder could be made for the download. Each waiting
 * callback is passed, together with the service and task, to DownloadService.notifyEmptyDir.
 */
package downloader;

import cn.quavatro.core.module.download.DownloadService;

/**
 * No folder could be made for the download.
 */
public class EmptyDirTask implements DownloadManager.CallbackTask {

    public final DownloadService service;
    public final DownloadTask task;

    public EmptyDirTask(DownloadService service, DownloadTask task) {
        this.service = service;
        this.task = task;
    }

    @Override
    public void run(DownloadCallback callback) {
        DownloadService.notifyEmptyDir(service, task, callback);
    }
}
