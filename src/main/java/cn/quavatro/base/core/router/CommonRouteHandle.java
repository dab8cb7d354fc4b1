/*
 * Default Router.Handler, registered by Router's constructor. jump claims only URLs that the
 * TaoBaoUtil check accepts. cmd lowercases the command name and dispatches it to app utilities:
 * clipboard copy, app launch, update check, cache clearing, dialogs, intent start, downloads,
 * toasts, web pages and store pages. It returns true when it treats a command as handled, which
 * stops Router from trying older handlers.
 */
package cn.quavatro.base.core.router;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import cn.quavatro.base.BaseApp;
import cn.quavatro.base.core.download.DownloadBean;
import cn.quavatro.base.core.download.DownloadService;
import cn.quavatro.base.core.ui.activity.ActivityManagerHelper;
import cn.quavatro.base.core.ui.dialog.WeixinAddDialog;
import cn.quavatro.base.module.update.UpdateManager;
import cn.quavatro.base.module.update.bean.UpdateVerBean;
import cn.quavatro.base.utills.AppUtil;
import cn.quavatro.base.utills.SystemUtil;
import cn.quavatro.base.utills.TaoBaoUtil;
import cn.quavatro.base.utills.ToastUtil;
import cn.quavatro.base.utills.Util;

import java.net.URISyntaxException;

public class CommonRouteHandle extends Router.Handler {
    @Override
    public boolean jump(Context context, Object target, String url, boolean execDefaultWeb) {
        if (TaoBaoUtil.isAliUrl(url)) {
            return TaoBaoUtil.openWeb(context, true, url);
        }
        // Any other URL returns false, so other handlers and Router's default web fallback get a
        // turn.
        return false;
    }

    @Override
    public boolean cmd(Context context, Object target, String cmd, String name, String value) {
        // cmd must not be null; lowercasing makes "COPY" and "copy" equivalent.
        cmd = cmd.toLowerCase();
        if ("copy".equals(cmd)) {
            AppUtil.copy(context, null == value ? "" : value);
            return true;
        } else if ("launcher".equals(cmd)) {
            return SystemUtil.launcher(context, name, value);
        } else if ("check_update".equals(cmd)) {
            Activity activity;
            // Picks the host Activity: target if it is one, else context, else the top activity;
            // with none, true is still returned so no other handler runs the command.
            if (target != null && target instanceof Activity) {
                activity = (Activity) target;
            } else {
                if (context instanceof Activity) {
                    activity = (Activity) context;
                } else {
                    activity = ActivityManagerHelper.getInstance().getTopActivity();
                }
            }
            if (null == activity) {
                return true;
            }
            // Only the no-update and failure outcomes show a toast here.
            UpdateManager.check(activity, true, 0, new UpdateManager.UpdateCheckCallback() {
                @Override
                public void onSecusss(boolean hasUpdate, UpdateVerBean update) {
                    if (!hasUpdate) {
                        ToastUtil.s("当前为最新版本");
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    ToastUtil.s(message);
                }
            });
            return true;
        } else if ("clear_cache".equals(cmd)) {
            // The cache is cleared on a background thread, while the toasts before and after run
            // on the main thread.
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected void onPreExecute() {
                    ToastUtil.s("开始清理缓存");
                }

                @Override
                protected Void doInBackground(Void... voids) {
                    BaseApp.getApp().clearCacheData();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    ToastUtil.s("缓存清理完毕");
                }
            }.execute();
            return true;
        } else if ("add_wx".equals(cmd)) {
            Activity activity;
            if (target != null && target instanceof Activity) {
                activity = (Activity) target;
            } else {
                if (context instanceof Activity) {
                    activity = (Activity) context;
                } else {
                    activity = ActivityManagerHelper.getInstance().getTopActivity();
                }
            }
            if (null == activity) {
                return true;
            }
            new WeixinAddDialog(activity).show(name, value);
            return true;
        } else if ("intent".equals(cmd)) {
            try {
                // value is parsed as an intent URI; the selector is cleared and the URI-grant
                // flags are masked out before the start.
                Intent intent = Intent.parseUri(value, 0);
                intent.setSelector(null);
                intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                // Refuses any intent that could resolve to one of this app's unexported
                // activities, returning false so the command counts as unhandled.
                if (targetsPrivateActivity(context, intent)) {
                    return false;
                }
                context.startActivity(intent);
                return true;
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            // A parse error or a missing activity also reports the command as unhandled.
            return false;
        } else if ("download".equals(cmd)) {
            // Only values starting with "http" (including https) are downloaded; name selects apk,
            // image, video or a generic file type, and files go to the public Downloads directory
            // name.
            if (null != value && value.startsWith("http")) {
                //创建下载应用服务
                DownloadBean download = new DownloadBean(
                        "apk".equals(name) ? DownloadBean.TYPE_APK : ("image".equals(name) ? DownloadBean.TYPE_IMAGE : ("video".equals(name) ? DownloadBean.TYPE_VIDEO : DownloadBean.TYPE_FILE)),
                        value,
                        "",
                        Environment.DIRECTORY_DOWNLOADS);
                DownloadService.startDownloadTask(context, download, false, null);
                return true;
            } else {
                return false;
            }
        } else if ("toast".equals(cmd)) {
            // Only null is rejected; an empty string still shows a toast.
            if (null == value) {
                return false;
            }
            ToastUtil.s(value);
            return true;
        } else if ("tb".equals(cmd)) {
            if (TextUtils.isEmpty(value)) {
                return false;
            }
            // openWeb's result is ignored, so any non-empty value reports success.
            TaoBaoUtil.openWeb(context, true, value);
            return true;
        } else if ("web".equals(cmd)) {
            if (TextUtils.isEmpty(value)) {
                return false;
            }
            return AppUtil.openWeb(context, value);
        } else if ("market".equals(cmd)) {
            return Util.market(context, value);
        } else if ("joinqqgroup".equals(cmd)) {
            return Util.joinqqgroup(context, value);
        }
        return false;
    }

    /**
     * Looks at every activity the intent resolves to and returns true if any of them is in this
     * package and not exported.
     */
    private static boolean targetsPrivateActivity(Context context, Intent intent) {
        String pkg = context.getPackageName();
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
            ActivityInfo activityInfo = info.activityInfo;
            if (activityInfo != null && pkg.equals(activityInfo.packageName) && !activityInfo.exported) {
                return true;
            }
        }
        return false;
    }
}
