/*
 * Routes WebView downloads by MIME type: APKs, videos and images go to the app's DownloadService
 * with a matching public directory, and everything else is queued in the system DownloadManager.
 * When the system manager rejects the URL, the link is handed to an external viewer instead.
 */
package cn.quavatro.web;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.URLUtil;

import cn.quavatro.base.BaseApp;
import cn.quavatro.base.core.download.DownloadBean;
import cn.quavatro.base.core.download.DownloadService;

import com.tencent.smtt.sdk.DownloadListener;

/**
 * web view 下载
 */
public class WebDownloadListener implements DownloadListener {

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {

        // The constant is the receiver, so a null mimeType falls through to the later branches
        // without a NullPointerException.
        if ("application/vnd.android.package-archive".equals(mimeType)) {

            // The typed branches differ only in the first constructor argument and the target
            // directory.
            DownloadBean bean = new DownloadBean(1,url,contentDisposition,
                    Environment.DIRECTORY_DOWNLOADS);
            DownloadService.startDownloadTask(BaseApp.getApp().getApplicationContext(),bean,null);

        } else if (mimeType != null && mimeType.startsWith("video/")) {

            DownloadBean bean = new DownloadBean(5,url,contentDisposition,
                    Environment.DIRECTORY_MOVIES);
            DownloadService.startDownloadTask(BaseApp.getApp().getApplicationContext(),bean,null);

        } else if (mimeType != null && mimeType.startsWith("image/")) {

            DownloadBean bean = new DownloadBean(2,url,contentDisposition,
                    Environment.DIRECTORY_PICTURES);
            DownloadService.startDownloadTask(BaseApp.getApp().getApplicationContext(),bean,null);

        } else {

            // addToSystemDownload returns -1 when the URL cannot be queued, which makes this true.
            if(0 >= addToSystemDownload(url, userAgent, contentDisposition, mimeType)){

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Required because the activity is started from the application context, not from
                // an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));

                BaseApp.getApp().startActivity(intent);
            }

        }

    }

    /**
     * 添加到下载队列
     *
     * @param url
     * @param userAgent
     * @param contentDisposition
     * @param mimetype
     */
    private long addToSystemDownload(String url, String userAgent, String contentDisposition, String mimetype) {

        DownloadManager.Request request;
        try {
            // DownloadManager.Request throws IllegalArgumentException for URIs that are not http
            // or https, such as a data: URL.
            request = new DownloadManager.Request(Uri.parse(url));
        } catch (IllegalArgumentException e) {
            return -1;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
            // Shows a notification during the download and after it completes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            request.setAllowedOverMetered(true);
        }

        // Hidden from the system Downloads app, while the notification set above still appears.
        request.setVisibleInDownloadsUi(false);
        request.setAllowedOverRoaming(true);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);

        // Derives the name from Content-Disposition, the URL and the MIME type, and saves into the
        // public Downloads directory.
        String filename= URLUtil.guessFileName(url, contentDisposition, mimetype);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,filename);

        final DownloadManager downloadManager=(DownloadManager) BaseApp.getApp().getSystemService(Context.DOWNLOAD_SERVICE);

        // Returns the id of the queued download.
        return downloadManager.enqueue(request);

    }

}
