/*
 * Downloads a file over HTTP in a foreground IntentService and reports each stage to callbacks
 * kept by DownloadManager under the task URL. requestDownload checks the context and URL, asks for
 * storage or media permission, then starts the service with the serialized task and registers the
 * callback. onHandleIntent runs one intent at a time on the worker thread. It streams the body
 * into a ".tmp" file and renames it, posting start, progress, error or finish tasks. When the
 * download succeeds it installs the file or saves it to shared media storage, depending on the
 * task type, and shows a completion notification. The static notify and dispatch helpers forward
 * those events to a given callback.
 */
package cn.quavatro.core.module.download;

import log.Logger;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import app.api.ApiClient;

import cn.quavatro.core.BaseApplication;
import cn.quavatro.core.R;
import android.app.IntentService;
import cn.quavatro.core.module.permissions.PermissionRequester;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.resources.AppContext;

import app.manager.ServiceLocator;

import okhttp3.Request;
import okhttp3.Response;

import app.storage.BackupFileSource;
import app.media.MediaSaver;
import app.core.NotificationHelper;

import app.launcher.ActivityLauncher;
import app.util.HashUtils;

import downloader.DownloadCallback;
import downloader.DownloadManager;
import downloader.DownloadTask;
import downloader.EmptyDirTask;
import downloader.EmptyUrlTask;
import downloader.ErrorTask;
import downloader.FinishTask;
import downloader.ProgressTask;
import downloader.StartTask;

/**
 * IntentService queues intents and handles them one after another on a single worker thread.
 * onCreate promotes the service to the foreground for as long as it lives.
 */
public class DownloadService extends IntentService {

    /**
     * Id of the ongoing foreground notification; onDestroy cancels it.
     */
    public static final int FOREGROUND_NOTIFY_ID = 9999;
    /**
     * postNotification rotates completion notifications over ids 1000 to 1004, so a sixth
     * completed download replaces the notification of the first.
     */
    public static final int NOTIFY_SLOT_COUNT = 5;
    /**
     * Intent extra key under which the serialized DownloadTask travels to onHandleIntent.
     */
    public static final String EXTRA_DATA = "data";

    public final NotificationHelper notificationHelper = new NotificationHelper();
    public NotificationManager notificationManager;
    /**
     * Resolved when the service instance is constructed, so the BaseApplication instance must
     * already exist.
     */
    public final String channelId = BaseApplication.getInstance().getPushChannelId("download");

    /**
     * URLs being handled now. A second intent for a URL still in this list is dropped without any
     * callback event. The URL is removed on the empty-directory return and after the finish or
     * error task is posted.
     */
    public final List<String> runningUrls = new ArrayList<>();
    /**
     * Shared with dispatchProgress, which reads it instead of taking it as an argument. It is only
     * updated when the content length is known, and it is not reset between downloads.
     */
    public int progressPercent;
    public int notifyCounter = 0;

    public DownloadService() {
        super(DownloadService.class.getSimpleName());
    }

    /**
     * The notify helpers forward to the matching dispatch or report method. Those that take the
     * service need it for string resources or for progressPercent.
     */
    public static void notifyFinish(DownloadTask task, Uri uri, File file, DownloadCallback callback) {
        dispatchFinish(task, uri, file, callback);
    }

    public static void notifyProgress(DownloadService service, DownloadTask task, long total, DownloadCallback callback) {
        service.dispatchProgress(task, total, callback);
    }

    public static void notifyEmptyUrl(DownloadService service, DownloadTask task, DownloadCallback callback) {
        service.reportEmptyUrl(task, callback);
    }

    public static void notifyError(DownloadTask task, String message, DownloadCallback callback) {
        dispatchError(task, message, callback);
    }

    public static void notifyStart(DownloadTask task, DownloadCallback callback) {
        dispatchStart(task, callback);
    }

    public static void notifyEmptyDir(DownloadService service, DownloadTask task, DownloadCallback callback) {
        service.reportEmptyDir(task, callback);
    }

    /**
     * Callback and task must be non-null here; no null checks are made.
     */
    public static void dispatchStart(DownloadTask task, DownloadCallback callback) {
        callback.onStart(task.getUrl());
    }

    public static void dispatchError(DownloadTask task, String message, DownloadCallback callback) {
        callback.onError(task.getUrl(), message);
    }

    public static void dispatchFinish(DownloadTask task, Uri uri, File file, DownloadCallback callback) {
        callback.onFinish(task.getUrl(), uri, file);
    }

    /**
     * 文件下载任务执行
     *
     * @param context  上下文对象
     * @param task     下载对象
     * @param callback 状态回调接口，可以为空
     */
    public static void requestDownload(final Context context, final DownloadTask task, final DownloadCallback callback) {
        // Without a context no resources or service can be reached, so the error text is a literal
        // and is only reported if a callback exists.
        if (context == null) {
            if (callback != null) callback.onError(task.getUrl(), "Context NullPoint！");
            return;
        }
        if (task == null || task.getUrl() == null || !task.getUrl().toLowerCase().startsWith("http")) {
            if (callback != null) {
                callback.onError(task == null ? null : task.getUrl(), context.getResources().getString(R.string.download_msg_error_url));
            }
            return;
        }
        // API 33 and later request only READ_MEDIA_IMAGES; older releases request read and write
        // external storage.
        String[] permissions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{"android.permission.READ_MEDIA_IMAGES"};
        } else {
            permissions = new String[]{
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE",
            };
        }
        // The callback is registered with DownloadManager only after startService reports success.
        // If the start fails, the callback gets the run error instead and is never registered.
        PermissionRequester.request(context, null, false, (isPermissionOk, grantedList, deniedList, alwaysDenied) -> {
            if (isPermissionOk) {
                Intent intent = new Intent(context, DownloadService.class);
                intent.putExtra(EXTRA_DATA, task);
                if (!ActivityLauncher.startService(context, intent)) {
                    if (callback != null)
                        callback.onError(task.getUrl(), context.getResources().getString(R.string.download_msg_error_run));
                } else {
                    if (callback != null) DownloadManager.getInstance().addCallback(task.getUrl(), callback);
                }
            } else if (callback != null) {
                callback.onError(task.getUrl(), context.getResources().getString(R.string.download_msg_error_run));
            }
        }, permissions);
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        // Assumes the intent is non-null and carries the task serialized by requestDownload.
        DownloadTask task = (DownloadTask) intent.getSerializableExtra(EXTRA_DATA);
        if (task != null && !TextUtils.isEmpty(task.getUrl())) {
            if (runningUrls.contains(task.getUrl())) return;
            runningUrls.add(task.getUrl());
            // StartTask is posted under the URL before any file or network work, so listeners see
            // the start first.
            DownloadManager.getInstance().post(
                    task.getUrl(),
                    new StartTask(task)
            );
            // An empty task dir falls back to the Downloads directory name. A null result is
            // reported as EmptyDirTask, and the URL is released before returning.
            File dir = ServiceLocator.get(BackupFileSource.class).getDir(this, TextUtils.isEmpty(task.getDir()) ?
                    Environment.DIRECTORY_DOWNLOADS : task.getDir());
            if (dir == null) {
                DownloadManager.getInstance().post(task.getUrl(), new EmptyDirTask(this, task));
                runningUrls.remove(task.getUrl());
                return;
            }
            File file = null;
            String errorMsg = null;
            FileOutputStream fileOutput = null;
            InputStream inputStream = null;
            File tempFile = null;
            String mime = null;
            Response response = null;
            try {
                // Synchronous call on the worker thread. A non-successful response leaves file
                // null, so the generic download error is posted below.
                response = ApiClient.getInstance().getHttpClient().newCall(
                        new Request.Builder().url(task.getUrl()).build()
                ).execute();
                if (response != null && response.isSuccessful()) {
                    // contentLength is -1 when the server gives no length, and then no percentage
                    // is computed.
                    long total = response.body().contentLength();
                    mime = response.body().contentType() != null ? response.body().contentType().toString() : null;
                    byte[] buffer = new byte[32 * 1024];
                    int percent = 0;
                    // Data goes into a sibling ".tmp" file first, so a partial download never sits
                    // under the final name.
                    file = new File(dir, resolveFileName(response, task.getUrl()));
                    // 将数据写入到临时文件
                    tempFile = new File(dir, file.getName() + ".tmp");
                    // Clears a temp file left over from an earlier attempt before writing.
                    if (tempFile.exists()) tempFile.delete();
                    tempFile.createNewFile();
                    inputStream = response.body().byteStream();
                    fileOutput = new FileOutputStream(tempFile);
                    int count;
                    long readed = 0;
                    while ((count = inputStream.read(buffer)) != -1) {
                        fileOutput.write(buffer, 0, count);
                        if (count > 0) {
                            readed += count;
                            // The sum is done in long before narrowing, for example 100 * 32768 /
                            // 1000000 = 3. ProgressTask is only posted when that integer
                            // percentage changes, which limits posts to at most one per percent.
                            if (total > 0) progressPercent = (int) (100 * readed / total);
                            if (percent != progressPercent) {
                                percent = progressPercent;
                                DownloadManager.getInstance().post(task.getUrl(), new ProgressTask(this, task, total));
                            }
                        }
                    }
                    fileOutput.flush();
                    // 若已存在则删除
                    if (file != null && file.exists()) file.delete();
                    // 将数据临时文件改为正式文件
                    if (!tempFile.renameTo(file)) {
                        errorMsg = getString(R.string.download_msg_error_rename);
                        Logger.error("文件重命名失败:" + (file != null ? file.getAbsolutePath() : "null"));
                        if (file != null && file.exists()) file.delete();
                        file = null;
                    }
                }
            } catch (Exception e) {
                // Any exception during the request or the copy clears file and sets the generic
                // download-error message.
                Logger.error("下载失败", e.getLocalizedMessage(), e);
                errorMsg = getString(R.string.download_msg_error_download);
                file = null;
                e.printStackTrace();
            } finally {
                // Streams are closed, and the temp file is deleted whether or not the rename
                // happened. After a successful rename it no longer exists, so the delete does
                // nothing. The response is closed last.
                if (fileOutput != null) {
                    try {
                        fileOutput.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (tempFile != null) tempFile.delete();
                if (response != null) response.close();
            }
            if (file == null) {
                // Covers a non-successful response, where no message was set, by using the generic
                // download error.
                if (TextUtils.isEmpty(errorMsg))
                    errorMsg = getString(R.string.download_msg_error_download);
                DownloadManager.getInstance().post(
                        task.getUrl(), new ErrorTask(
                                task, errorMsg
                        )
                );
            } else {
                Uri uri = null;
                try {
                    // Type 1 is handed to the APK installer. Types 2 and 5 with insert set are
                    // saved as image or video media, under Pictures or Movies plus the app name by
                    // default. Any other type with insert set goes to Downloads. Without insert,
                    // types other than 1 keep the private copy only.
                    if (task.getType() == 1) {
                        uri = AppContext.getUriForFile(file);
                        ActivityLauncher.installApk(this, file);
                    } else if (task.getType() == 2 && task.isInsert()) {
                        // The thumbnail is decoded from the downloaded file before saveFile runs,
                        // and is passed to the image notification.
                        Bitmap thumb = createThumbnail(file);
                        uri = ServiceLocator.get(MediaSaver.class).saveFile(this, 1, file, TextUtils.isEmpty(task.getDir()) ?
                                Environment.DIRECTORY_PICTURES + File.separator + getString(R.string.app_name)
                                : task.getDir());
                        showImageFinishNotification(uri, thumb);
                    } else if (task.getType() == 5 && task.isInsert()) {
                        uri = ServiceLocator.get(MediaSaver.class).saveMedia(this, 2, file, TextUtils.isEmpty(task.getDir()) ?
                                Environment.DIRECTORY_MOVIES + File.separator + getString(R.string.app_name)
                                : task.getDir(), null, "video/mp4", true);
                        showFileFinishNotification(getString(R.string.download_msg_video_finish), getString(R.string.download_msg_video_finish_msg), uri, mime);
                    } else if (task.isInsert()) {
                        // 其他文件下载到公共目录
                        uri = ServiceLocator.get(MediaSaver.class).saveFile(this, 0, file, TextUtils.isEmpty(task.getDir()) ?
                                Environment.DIRECTORY_DOWNLOADS : task.getDir());
                        showFileFinishNotification(getString(R.string.download_msg_file_finish), getString(R.string.download_msg_file_finish_msg), uri, mime);
                    }
                } catch (Exception e) {
                    Logger.error(e);
                }
                // Falls back to a URI for the downloaded file. file becomes null if it no longer
                // exists at its path.
                uri = uri == null ? AppContext.getUriForFile(file) : uri;
                file = file.exists() ? file : null;
                DownloadManager.getInstance().post(
                        task.getUrl(), new FinishTask(
                                task, uri, file
                        )
                );
            }
            // Drops the URL's registered callbacks in DownloadManager after the final event is
            // posted, then frees the URL for new requests.
            DownloadManager.getInstance().remove(task.getUrl());
            runningUrls.remove(task.getUrl());
        } else {
            // Reached when the task is null or its URL is empty.
            DownloadManager.getInstance().post(task.getUrl(), new EmptyUrlTask(this, task));
        }
    }

    // 缩略图创建
    public final Bitmap createThumbnail(File file) {
        // Crops the centered square of the image and decodes it at a power-of-two sample size. For
        // 1200x900, the crop is (150,0,1050,900), 900 wide. The remainder halves 450, 225, 112,
        // giving inSampleSize 4 and a 225-pixel result. Any failure returns null.
        Bitmap bitmap = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(in, false);
            int srcWidth = decoder.getWidth();
            int srcHeight = decoder.getHeight();
            Rect dst;
            if (srcWidth > srcHeight) {
                int space = srcWidth - srcHeight;
                dst = new Rect(space / 2, 0, srcWidth - space / 2, srcHeight);
            } else {
                int space = srcHeight - srcWidth;
                dst = new Rect(0, space / 2, srcWidth, srcHeight - space / 2);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            if (dst.width() > 150) {
                int remainder = dst.width() / 2;
                while (remainder > 150) {
                    remainder = remainder / 2;
                    options.inSampleSize *= 2;
                }
            }
            bitmap = decoder.decodeRegion(dst, options);
            decoder.recycle();
        } catch (Exception e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return bitmap;
    }

    /**
     * Takes the second "; " field of Content-Disposition, drops "filename=" and quotes, and keeps
     * the part after the last slash or backslash. For example, 'attachment; filename="a/b.pdf"'
     * gives "b.pdf"; "." and ".." are rejected.
     */
    public final String resolveFileName(Response response, String url) {
        String filename = null;
        if (response != null) {
            String header = response.header("Content-Disposition");
            if (!TextUtils.isEmpty(header)) {
                header.replace("attachment;filename=", "");
                header.replace("filename*=utf-8", "");
                String[] fields = header.split("; ");
                if (fields.length > 1) {
                    filename = fields[1].replace("filename=", "");
                    filename = filename.replace("\"", "");
                    filename = filename.substring(Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\')) + 1);
                    if (".".equals(filename) || "..".equals(filename)) filename = null;
                }
            }
        }
        if (TextUtils.isEmpty(filename)) {
            int pos = url.lastIndexOf("/") + 1;
            int index = url.indexOf("?", pos);
            try {
                filename = url.substring(pos, index > 0 ? index : url.length());
            } catch (Exception e) {
                filename = null;
            }
            // 如果获取到的文件名称为空，或者不包含文件扩展名，则转换URL成文件名
            if (TextUtils.isEmpty(filename) || filename.indexOf(".") < 1) {
                filename = HashUtils.hash(url);
            }
        }
        return filename;
    }

    /**
     * Uses the service's resources for the message text, which is why it needs the service
     * instance.
     */
    public final void reportEmptyUrl(DownloadTask task, DownloadCallback callback) {
        callback.onError(task.getUrl(), getString(R.string.download_msg_error_url_empty));
    }

    public final void reportEmptyDir(DownloadTask task, DownloadCallback callback) {
        callback.onError(task.getUrl(), getString(R.string.download_msg_error_dir));
    }

    /**
     * Reports the current progressPercent field, not a value captured when the ProgressTask was
     * created.
     */
    public final void dispatchProgress(DownloadTask task, long total, DownloadCallback callback) {
        callback.onProgress(task.getUrl(), progressPercent, total);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The channel must exist before startForeground posts its notification on it.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationHelper.createChannel(notificationManager, channelId, "系统消息通知");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setOngoing(true)
                .setDefaults(0)
                .setOnlyAlertOnce(true);
        // Indeterminate, ongoing, silent progress notification that stays while the service is
        // alive.
        startForeground(FOREGROUND_NOTIFY_ID, builder.setContentTitle(getResources().getString(R.string.download_run_tip))
                .setTicker(getResources().getString(R.string.download_run_tip))
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setProgress(0, 0, true)
                .build());
    }

    @Override
    public void onDestroy() {
        // IntentService stops itself when its queue is empty. At that point the foreground
        // notification is cancelled and the DownloadManager instance is released.
        if (notificationManager != null) notificationManager.cancel(FOREGROUND_NOTIFY_ID);
        DownloadManager.release();
        super.onDestroy();
    }

    public final void showFileFinishNotification(String tip, String desc, Uri uri, String mime) {
        postNotification(
                notificationHelper.buildNotification(this, channelId,
                        tip,
                        desc,
                        notificationHelper.createContentIntent(this, uri, TextUtils.isEmpty(mime) ? "file/*" : mime),
                        android.R.drawable.stat_sys_download_done,
                        null
                )
        );
    }

    public final void showImageFinishNotification(Uri uri, android.graphics.Bitmap thumb) {
        postNotification(
                notificationHelper.buildNotification(this, channelId,
                        getString(R.string.download_msg_image_finish),
                        getString(R.string.download_msg_image_finish_msg),
                        notificationHelper.createContentIntent(this, uri, "image/*"),
                        R.drawable.icon_small_pic,
                        thumb
                )
        );
    }

    public final void postNotification(Notification notification) {
        // Fetches the manager again if onCreate has not set it.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        notifyCounter = notifyCounter + 1;
        // The counter is incremented first, so the first notification gets id 1001 and the fifth
        // gets 1000.
        notificationManager.notify(1000 + (notifyCounter % NOTIFY_SLOT_COUNT), notification);
    }


}
