/*
 * Builds and launches Android share intents and downloads images to share. saveImagesAsync
 * resolves a pictures directory, downloads on a new thread through downloadImagesToFiles and hands
 * the file list to the observer on the main thread. shareToComponent chooses the image or text
 * intent builder and sends the result straight to one component, such as the two fixed constants.
 */
package app.toast;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.schedulers.Schedulers;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import cn.quavatro.ui.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.resources.AppContext;

import app.manager.ServiceLocator;

import app.storage.BackupFileSource;


import app.api.ApiClient;

public class ShareIntents {

    /**
     * 下载图片数据到本地
     *
     * @param uris     图片地址列表
     * @param listener 下载结果回调
     */
    public static void saveImagesAsync(final List<String> uris, Observer<List<File>> listener) {
        // 获取保存目录
        File target = ServiceLocator.get(BackupFileSource.class).getDir(AppContext.getContext(),
                Environment.DIRECTORY_PICTURES);
        // Without a directory a toast is shown and the observer is never notified.
        if (target == null) {
            Alerts.toast(AppContext.getContext().getString(R.string.download_msg_error_dir));
            return;
        }
        // 异步下载图片
        Observable.just(uris).subscribeOn(Schedulers.newThread()).<List<File>>map(imageUris -> downloadImagesToFiles(target, imageUris))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(listener);
    }

    /**
     * These explicit targets bypass the system chooser in shareToComponent; startActivity throws
     * ActivityNotFoundException when the target activity is not installed.
     */
    public static final ComponentName WECHAT_SHARE_IMG_COMPONENT = new ComponentName("com.tencent" + ".mm",
            "com.tencent.mm.ui.tools.ShareImgUI");
    public static final ComponentName WECHAT_TIMELINE_COMPONENT = new ComponentName("com.tencent" + ".mm",
            "com.tencent.mm.ui.tools.ShareToTimeLineUI");

    /**
     * 创建图片分享Intent 直接调起系统分享的面板
     *
     * @param image 图片地址
     * @param text  附带的文字
     * @return intent
     */
    public static Intent createImageShareIntent(ArrayList<Uri> image, String text) {
        Intent shareIntent = new Intent();
        // Several URIs use ACTION_SEND_MULTIPLE with a list, a single URI uses ACTION_SEND, and an
        // empty list leaves the action unset.
        if (image.size() > 1) {
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, image);
        } else if (image.size() > 0) {
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, image.get(0));
        }
        if (text != null && !text.isEmpty()) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            // The same text also goes under two extra keys so receivers that read those keys still
            // get it.
            shareIntent.putExtra("sms_body", text);
            shareIntent.putExtra("Kdescription", text);
        }
        // The image type is set even when the list held no URIs.
        shareIntent.setType("image/*");
        return shareIntent;
    }

    /**
     * 创建文本分享Intent 直接调起系统分享的面板
     *
     * @param text 分享的文字
     * @return intent
     */
    public static Intent createTextShareIntent(String text) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // A null text is stored as null under all three keys.
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.putExtra("sms_body", text);
        shareIntent.putExtra("Kdescription", text);
        return shareIntent;
    }

    public static List downloadImagesToFiles(File where,
                                             List uris) throws Exception {
        List<File> files = new ArrayList<File>();
        // A timestamp prefix per call keeps each batch's file names apart from earlier batches.
        String prefix = System.currentTimeMillis() + "_";
        // Iterates from the last URI to the first, so three URIs yield files _2, _1 and _0 in that
        // order; failed downloads returning null are left out, so the result can be shorter than
        // the input.
        for (int i = uris.size() - 1; i >= 0; i--) {
            File file = ApiClient.getInstance().download((String) uris.get(i),
                    new File(where, prefix + i + ".jpg"));
            if (file != null) {
                files.add(file);
            }
        }
        return files;
    }

    public static void shareToComponent(Context context, String text,
                                        ArrayList<Uri> uris, ComponentName target) {
        // Requires text or at least one URI; when both are present the image intent carries the
        // text along.
        if (TextUtils.isEmpty(text) && (uris == null || uris.isEmpty())) {
            Alerts.toast("要转发的内容不能为空!");
            return;
        }
        Intent intent = (uris != null && !uris.isEmpty()) ? createImageShareIntent(uris, text) :
                createTextShareIntent(text);
        intent.setComponent(target);
        // Non-activity contexts need FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
