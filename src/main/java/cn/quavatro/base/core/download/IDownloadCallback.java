/*
 * Receives a download's start, progress, finish and error events on the main thread.
 */
package cn.quavatro.base.core.download;

import java.io.File;

/**
 * 文件下载中的事件回调接口
 */
public interface IDownloadCallback {

    void onError(String description);

    boolean onFinish(File file);

    void onProgress(float progress, long total);

    void onStart();
}
