package downloader;

import android.net.Uri;

import java.io.File;

/**
 * Progress of a download, told on the main thread. progress is in percent.
 */
public interface DownloadCallback {

    void onStart(String url);

    void onError(String url, String errorMsg);

    void onProgress(String url, float progress, long taskLength);

    /**
     * uri is where the file was published, local the downloaded file (null when it is gone).
     */
    boolean onFinish(String url, Uri uri, File local);
}
