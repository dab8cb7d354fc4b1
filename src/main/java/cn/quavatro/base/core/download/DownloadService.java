/*
 * Downloads a file described by a DownloadBean over HTTP on the IntentService worker thread.
 * Unless the task is cache-only, it then hands the file to the installer, the media store or a
 * file opener. startDownloadTask checks the request, keys it by the MD5 of its URL and registers
 * the listener with DownloadTaskEventBus under that key. onHandleIntent then runs
 * onRunDownloadTask, which reports start, progress, error or finish through the same key. The body
 * goes to a temporary file that is renamed to a name taken from Content-Disposition or the URL,
 * while a foreground notification stays up for the life of the service.
 */
package cn.quavatro.base.core.download;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import cn.quavatro.base.BaseApp;
import cn.quavatro.base.R;
import cn.quavatro.base.core.log.ELog;
import cn.quavatro.base.core.net.NetWork;
import cn.quavatro.base.utills.AppUtil;
import cn.quavatro.base.utills.BitmapUtils;
import cn.quavatro.base.utills.Md5;
import cn.quavatro.base.utills.MediaStoreUtil;
import cn.quavatro.base.utills.NotificationUtil;
import cn.quavatro.base.utills.ServiceUtil;
import cn.quavatro.base.utills.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 文件下载服务
 * 支持下载图片-应用-视频-文件等
 */
public class DownloadService extends IntentService {

    private static final String EXTRA_DATA = "data";
    private static final String EXTRA_KEY = "key";
    private static final String EXTRA_CACHE = "cache";
    /**
     * Id of the ongoing foreground notification shown from onCreate and cancelled in onDestroy.
     */
    private static final int NOTIFY_ID = 9999;
    /**
     * Number of ids that completion notifications rotate through; see showNotification.
     */
    private static final int MAX_NOTIFY_NUM = 5;
    private NotificationManager mNotificationManager;
    /**
     * Rotating offset added to 1000 to form completion notification ids.
     */
    private int mNotifyIndex = 0;

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationUtil.bindDefaultNotificationChannel(mNotificationManager);
        // setProgress(0, 0, true) gives an indeterminate bar; byte progress goes only to
        // listeners, never to this notification.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "app_sys_notification")
                .setOngoing(true)
                .setContentTitle("任务下载中...")
                .setTicker("任务下载中...")
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setProgress(0, 0, true);
        // Runs the service in the foreground for its whole life, which makes the system less
        // likely to stop it mid-download.
        startForeground(NOTIFY_ID, builder.build());
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        if (mNotificationManager != null) {
            mNotificationManager.cancel(NOTIFY_ID);
        }
        // Drops every pending event post and registered listener once the service stops.
        DownloadTaskEventBus.destory();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // The key is the URL's MD5 set by startDownloadTask; without it no listener can be
        // addressed, so the intent is dropped.
        String key = intent.getStringExtra(EXTRA_KEY);
        if (TextUtils.isEmpty(key)) {
            return;
        }

        DownloadBean data = null;
        // A missing or wrongly typed extra leaves data null, and the task is skipped without any
        // event.
        try {
            data = (DownloadBean) intent.getSerializableExtra(EXTRA_DATA);
        } catch (Exception e) {
        }
        if (data != null && !TextUtils.isEmpty(data.getUrl())) {
            onRunDownloadTask(key, data, intent.getBooleanExtra(EXTRA_CACHE, false));
        }

        // Posted to the main thread after all of this task's event posts, so listeners receive the
        // final onFinish or onError before they are removed; a skipped task's listeners are
        // cleared too.
        DownloadTaskEventBus.get().removeCallback(key);
    }

    private void onRunDownloadTask(String key, DownloadBean data, boolean cache) {

        // Each event is posted to the main thread, while the download itself keeps running here on
        // the worker thread.
        DownloadTaskEventBus.get().forEachCallback(key, new DownloadTaskEventBus.Callback() {
            @Override
            public void onCallback(IDownloadCallback callback) {
                callback.onStart();
            }
        });

        if (data == null || TextUtils.isEmpty(data.getUrl())) {
            DownloadTaskEventBus.get().forEachCallback(key, new DownloadTaskEventBus.Callback() {
                @Override
                public void onCallback(IDownloadCallback callback) {
                    callback.onError("Url不能为空!");
                }
            });
            return;
        }

        // A null folder from StorageUtils is treated as unusable storage and ends the task with an
        // error.
        File directory = StorageUtils.getFilesDirectory(this, data.getDir());
        if (directory == null) {
            DownloadTaskEventBus.get().forEachCallback(key, new DownloadTaskEventBus.Callback() {
                @Override
                public void onCallback(IDownloadCallback callback) {
                    callback.onError("下载目录创建失败, 请检查应用是否有存储权限!");
                }
            });
            return;
        }

        File downloadFile = null;
        File tempFile = null;
        Response response = null;
        String mimeType = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        String errorDesc = "";
        try {
            OkHttpClient okHttpClient = NetWork.get().getOkHttpClient();
            Request request = new Request.Builder().url(data.getUrl()).build();
            // Synchronous call; it blocks only the IntentService worker thread, not the main
            // thread.
            response = okHttpClient.newCall(request).execute();

            if (response != null && response.isSuccessful()) {
                // OkHttp returns -1 when the length is unknown, so progress is then reported as 0.
                long totalSize = response.body().contentLength();
                mimeType = response.body().contentType() != null ? response.body().contentType().toString() : null;
                ELog.d("文件名称：" + getNetFileName(response, data.getUrl()));
                // Name from Content-Disposition or the URL; any existing file with that name is
                // replaced only after the body is fully read.
                downloadFile = new File(directory, getNetFileName(response, data.getUrl()));
                // 先写入临时文件，下载完成后再重命名为目标文件
                tempFile = new File(directory, Md5.md5(data.getUrl() + System.currentTimeMillis() + Math.random()) + ".tmp");
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                tempFile.createNewFile();

                inputStream = response.body().byteStream();
                outputStream = new FileOutputStream(tempFile);
                byte[] buffer = new byte[1024 * 32];
                int len = 0;
                long currentSize = 0;
                float progress = 0;
                long lastProgressTime = 0;
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                    // A zero-length read adds nothing to the byte count and triggers no report.
                    if (len < 1) {
                        continue;
                    }
                    currentSize += len;
                    // Reports at most once per more than 10240 bytes (20 * 1024 / 2) since the
                    // last report, because lastProgressTime holds a byte count, not a time.
                    // Example: with totalSize 204800, a report at currentSize 51200 gives progress
                    // 25.0.
                    if (currentSize - lastProgressTime > (20 * 1024 / 2)) {
                        lastProgressTime = currentSize;
                        progress = totalSize > 0 ? (100 * currentSize * 1.0f) / totalSize : 0;
                        final float currentProgress = progress;
                        // With an unknown length, listeners get the bytes read so far as the size.
                        final long size = totalSize > 0 ? totalSize : currentSize;
                        DownloadTaskEventBus.get().forEachCallback(key, new DownloadTaskEventBus.Callback() {
                            @Override
                            public void onCallback(IDownloadCallback callback) {
                                callback.onProgress(currentProgress, size);
                            }
                        });
                    }
                }
                outputStream.flush();

                // Clears an older file of the same name so that renameTo can take its place.
                if (downloadFile.exists()) {
                    downloadFile.delete();
                }
                // If the rename fails, downloadFile becomes null, and the null check below sends
                // errorDesc to listeners.
                if (!tempFile.renameTo(downloadFile)) {
                    if (downloadFile.exists()) {
                        downloadFile.delete();
                    }
                    downloadFile = null;
                    ELog.e("文件重命名失败:" + downloadFile);
                    errorDesc = "文件重命名失败!";
                }
                // After a successful rename the temp file no longer exists; after a failed one
                // this removes it.
                tempFile.delete();
            } else {
                errorDesc = "文件下载失败!";
            }
        } catch (IOException e) {
            errorDesc = "文件下载失败!";
            if (tempFile != null && tempFile.exists()) {
                tempFile.delete();
            }
            downloadFile = null;
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (response != null) {
                response.close();
            }
        }

        // Null here means a non-2xx response, an IO error or a failed rename, each with its own
        // errorDesc.
        if (downloadFile == null) {
            final String description = errorDesc;
            DownloadTaskEventBus.get().forEachCallback(key, new DownloadTaskEventBus.Callback() {
                @Override
                public void onCallback(IDownloadCallback callback) {
                    callback.onError(description);
                }
            });
            return;
        }
        // Mode 644 leaves the file writable by its owner and readable by everyone before it is
        // installed or opened.
        AppUtil.command(new String[]{"chmod", "644", downloadFile.toString()});
        // Cache tasks skip install, media-store insertion and opening, and only report the file.
        if (!cache) {
            onDownloadFileCmd(downloadFile, data.getType(), mimeType);
        }
        // Effectively final copy so the anonymous callback can capture it.
        File finishedFile = downloadFile;
        DownloadTaskEventBus.get().forEachCallback(key, new DownloadTaskEventBus.Callback() {
            @Override
            public void onCallback(IDownloadCallback callback) {
                callback.onFinish(finishedFile);
            }
        });
    }

    private void onDownloadFileCmd(File file, int type, String mime) {
        if (file != null && file.exists()) {
            // The two *_CACHE types are inserted into the media store without a notification; any
            // other unmatched type is opened with the response's mime type.
            if (type == DownloadBean.TYPE_APK) {
                AppUtil.installAPK(this, file);
            } else if (type == DownloadBean.TYPE_IMAGE) {
                Uri uri = MediaStoreUtil.insertImage(this, file, mime);
                showDownloadImageNotification(file, uri);
            } else if (type == DownloadBean.TYPE_IMAGE_CACHE) {
                MediaStoreUtil.insertImage(this, file, mime);
            } else if (type == DownloadBean.TYPE_VIDEO) {
                Uri uri = MediaStoreUtil.insertVideo(this, file, mime);
                showDownloadNotification("视频保存完成", "点击可查看保存的视频", uri, file, mime);
            } else if (type == DownloadBean.TYPE_VIDEO_CACHE) {
                MediaStoreUtil.insertVideo(this, file, mime);
            } else {
                AppUtil.openFile(this, file, mime);
            }
        }
    }

    private String getNetFileName(Response response, String url) {
        String filename = getHeaderFileName(response);
        if (!TextUtils.isEmpty(filename)) {
            filename = filename.substring(Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\')) + 1);
            if (".".equals(filename) || "..".equals(filename)) {
                filename = null;
            }
        }
        if (TextUtils.isEmpty(filename)) {
            int index = url.lastIndexOf("/") + 1;
            // A search value of 0 or below means no '?' after the last slash, so the segment runs
            // to the end of the URL.
            int search = url.indexOf("?", index);
            try {
                filename = url.substring(index, search <= 0 ? url.length() : search);
            } catch (Exception e) {
            }
            if (TextUtils.isEmpty(filename) || filename.indexOf(".") < 1) {
                filename = Md5.md5(url);
            }
        }
        return filename;
    }

    /**
     * Splits the header on "; " and takes the second part with filename= and quotes removed, so
     * attachment; filename="report.pdf" gives report.pdf. Returns an empty string when the header
     * is missing or has only one part.
     */
    private String getHeaderFileName(Response response) {
        if (response == null) {
            return null;
        }
        String dispositionHeader = response.header("Content-Disposition");
        if (!TextUtils.isEmpty(dispositionHeader)) {
            String fileName = dispositionHeader.replace("attachment;filename=", "");
            fileName = dispositionHeader.replace("filename*=utf-8", "");
            String[] strings = dispositionHeader.split("; ");
            if (strings.length > 1) {
                fileName = strings[1].replace("filename=", "");
                fileName = fileName.replace("\"", "");
                return fileName;
            }
        }
        return "";
    }

    /**
     * Uses a 150x150 sampled thumbnail of the saved image as the large icon, falling back to a
     * bundled drawable if decoding fails. Tapping opens the media-store Uri, or a file Uri from
     * BaseApp when insertion gave none.
     */
    private void showDownloadImageNotification(File file, Uri uri) {
        if (uri == null) {
            uri = BaseApp.getApp().getFileUri(file);
        }

        Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromFd(
                file.getAbsolutePath(),
                150,
                150);
        if (bitmap == null) {
            bitmap = BitmapUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.icon_small_pic, 150, 150);
        }
        Notification notification = NotificationUtil.makeSimpleNotification(this,
                "app_sys_notification",
                "图片保存完成",
                "点击可查看保存的图片",
                NotificationUtil.getUriPendingIntent(this, uri, "image/*"),
                R.drawable.icon_small_pic,
                bitmap);
        showNotification(notification);
    }

    private void showDownloadNotification(String title, String desc, Uri uri, File file, String mime) {
        if (uri == null) {
            // Falls back to a file Uri when media-store insertion returned none.
            uri = BaseApp.getApp().getFileUri(file);
        }
        Notification notification = NotificationUtil.makeSimpleNotification(this,
                "app_sys_notification",
                title,
                desc,
                NotificationUtil.getUriPendingIntent(this, uri, mime),
                android.R.drawable.stat_sys_download_done,
                null);
        showNotification(notification);
    }

    private void showNotification(Notification notification) {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // Ids cycle through 1001, 1002, 1003, 1004 and 1000, so at most five completion
        // notifications remain and the sixth replaces the first.
        mNotifyIndex = (++mNotifyIndex) % MAX_NOTIFY_NUM;
        mNotificationManager.notify(1000 + mNotifyIndex, notification);
    }

    /**
     * 发起文件下载请求
     *
     * @param context  上下文对象
     * @param data     下载任务
     * @param listener 任务下载事件监听
     */
    public static void startDownloadTask(Context context, DownloadBean data, IDownloadCallback listener) {
        // Defaults to a full download that afterwards installs, opens or saves the file.
        startDownloadTask(context, data, false, listener);
    }

    /**
     * 发起文件下载请求
     *
     * @param context  上下文对象
     * @param data     下载任务
     * @param cache    为 true 时只下载文件，不做安装、打开或保存到媒体库等处理
     * @param listener 任务下载事件监听
     */
    public static void startDownloadTask(Context context, DownloadBean data, boolean cache, IDownloadCallback listener) {
        if (context == null) {
            if (listener != null) {
                listener.onError("Context 不能为空！");
            }
            return;
        }
        // Only URLs starting with "http" (so also https) pass; these errors reach the listener
        // directly on the calling thread, not through the event bus.
        if (data == null || data.getUrl() == null || !data.getUrl().startsWith("http")) {
            if (listener != null) {
                listener.onError("下载地址不合法！");
            }
            return;
        }
        // Requests for the same URL get the same key and share one listener list.
        String key = Md5.md5(data.getUrl());
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra(EXTRA_KEY, key);
        intent.putExtra(EXTRA_DATA, data);
        intent.putExtra(EXTRA_CACHE, cache);
        // The listener is registered only when ServiceUtil reports that the service started.
        if (!ServiceUtil.startService(context, intent)) {
            if (listener != null) {
                listener.onError("下载服务启动失败！");
            }
        } else if (listener != null) {
            DownloadTaskEventBus.get().addCallback(key, listener);
        }
    }
}
