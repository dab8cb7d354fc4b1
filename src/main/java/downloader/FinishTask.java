package downloader;

import android.net.Uri;
import cn.quavatro.core.module.download.DownloadService;
import java.io.File;

/**
 * The file is downloaded: uri is where it was published, file the local copy.
 */
public class FinishTask implements DownloadManager.CallbackTask {

    public final DownloadTask task;
    public final Uri uri;
    public final File file;

    public FinishTask(DownloadTask task, Uri uri, File file) {
        this.task = task;
        this.uri = uri;
        this.file = file;
    }

    @Override
    public void run(DownloadCallback callback) {
        DownloadService.notifyFinish(task, uri, file, callback);
    }
}
