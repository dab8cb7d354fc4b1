/*
 * Downloads an image from a URL through DownloadService, first securing write-external-storage
 * permission. The Fragment and FragmentActivity overloads wrap their host in RxPermissions and
 * pass it to the RxPermissions overload. That overload starts the download once permission is
 * granted. downloadImage checks permission itself. If it is missing, it sends a FragmentActivity
 * into the request path, shows a settings dialog for other activities, or shows a toast for
 * non-activity contexts. A denial that still allows asking again offers a retry. A permanent
 * denial offers the app's settings page.
 */
package cn.quavatro.base.module.photos.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.quavatro.base.core.download.DownloadBean;
import cn.quavatro.base.core.download.DownloadService;
import cn.quavatro.base.core.download.IDownloadCallback;
import cn.quavatro.base.utills.PermissionUtil;
import cn.quavatro.base.utills.ToastUtil;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public class PhotoUtils {

    /**
     * The fragment must be attached, because its getActivity host is used for the dialogs and the
     * download.
     */
    public static void downloadImageByPermissions(final Fragment fragment, final String url,final IDownloadCallback callback) {
        RxPermissions rxPermissions = new RxPermissions(fragment);
        downloadImageByPermissions(rxPermissions, fragment.getActivity(), url, callback);
    }

    public static void downloadImageByPermissions(final FragmentActivity activity, final String url, final IDownloadCallback callback) {
        RxPermissions rxPermissions = new RxPermissions(activity);
        downloadImageByPermissions(rxPermissions, activity, url, callback);
    }

    /**
     * requestEach emits one Permission per requested name, so with a single permission accept runs
     * once per request.
     */
    public static void downloadImageByPermissions(final RxPermissions rxPermissions, final Activity ctx, final String url, final IDownloadCallback callback) {
        rxPermissions.requestEach (Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) {
                        if (permission.granted) {
                            // Permission is now held, so downloadImage's own check passes and it
                            // goes straight to DownloadService with original false.
                            downloadImage(ctx, url, callback);
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // A rationale flag means the user denied without choosing "don't ask
                            // again", so asking again can still show the system prompt.
                            new AlertDialog.Builder(ctx)
                                    .setMessage("你拒绝了软件的存储权限,将无法存储图片，是否重新获取权限保存图片?")
                                    .setCancelable(false)
                                    .setPositiveButton("获取权限", (di, i) -> {
                                        // Retrying re-enters this method with the same
                                        // RxPermissions, subscribing anew; each denial can loop
                                        // back here.
                                        downloadImageByPermissions(rxPermissions, ctx,url, callback);
                                    })
                                    .setNegativeButton("取消", (di, i) -> {
                                    })
                                    .show();
                        } else {
                            // Neither granted nor rationale means the denial is permanent, so only
                            // the settings screen can restore access.
                            new AlertDialog.Builder(ctx)
                                    .setMessage("由于你关闭了软件的存储权限，将无法保存图片，是否前往软件的权限设置，打开存储权限来保存图片呢？")
                                    .setCancelable(false)
                                    .setPositiveButton("前往设置", (di, i) -> {
                                        PermissionUtil.startSetting(ctx);
                                        // Nothing resumes the download after settings; the toast
                                        // tells the user to press the save button again.
                                        ToastUtil.s("开启存储权限后，点击按钮即可保存图片!");
                                    })
                                    .setNegativeButton("取消", (di, i) -> {
                                    })
                                    .show();
                        }
                    }
                });
    }

    public static void downloadImage(Context context, String url, IDownloadCallback callback) {
    // Defaults original to false, which selects DownloadBean.TYPE_IMAGE.
    downloadImage(context,url,false,callback);
    }

    public static void downloadImage(Context context, String url,boolean original,IDownloadCallback callback) {
        if (PermissionUtil.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // original true picks TYPE_IMAGE_CACHE, false picks TYPE_IMAGE; the callback goes
                // to DownloadService unchanged.
                DownloadService.startDownloadTask(context,new DownloadBean(original ? DownloadBean.TYPE_IMAGE_CACHE : DownloadBean.TYPE_IMAGE,url,""),callback);
        } else if(context instanceof FragmentActivity){
            downloadImageByPermissions((FragmentActivity) context,url,callback);
        } else if(context instanceof Activity){
            new AlertDialog.Builder(context)
                    .setMessage("由于你关闭了软件的存储权限，将无法保存图片，是否前往软件的权限设置，打开存储权限来保存图片呢？")
                    .setCancelable(false)
                    .setPositiveButton("前往设置", (di, i) -> {
                        PermissionUtil.startSetting((Activity) context);
                        ToastUtil.s("开启存储权限后，点击按钮即可保存图片!");
                    })
                    .setNegativeButton("取消", (di, i) -> {
                    })
                    .show();
        } else {
            // A plain Context can neither request permissions nor host a dialog, so only a toast
            // is shown.
            ToastUtil.s("无存储权限，请前往软件权限设置页面，开启存储权限！");
        }
    }
}
