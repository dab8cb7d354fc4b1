/*
 * Implements the application's own router commands. intercept passes URLs that TaoBaoUtil.isAliUrl
 * accepts to TaoBaoUtil.openWeb and lets every other URL fall through. execute dispatches a
 * lower-cased command name to clipboard copy, activity launching, update checks, background cache
 * flushing, intent launching, downloads, toasts, and web, market or group links. A true return
 * means the command was taken; false lets UrlRouter offer it to earlier-registered handlers.
 */
package app.router;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import cn.quavatro.core.BaseApplication;
import cn.quavatro.core.R;
import cn.quavatro.core.module.download.DownloadService;

import java.net.URISyntaxException;

import app.resources.AppContext;

import app.launcher.ActivityLauncher;
import app.display.DisplayUtils;
import cn.quavatro.base.utills.TaoBaoUtil;

import downloader.DownloadTask;

import app.observer.BaseObserver;

import update.model.UpdateData;

import update.UpdateHelper;

/**
 * 应用内部指令实现
 */
public class AppUrlCommandHandler extends UrlRouter.UrlHandler {

    @Override
    public boolean intercept(Context context, Object view, final String url, boolean browser) {

        if (TaoBaoUtil.isAliUrl(url)) {
            return TaoBaoUtil.openWeb(context, true, url);
        }
        return false;
    }

    @Override
    public boolean execute(Context context, Object view, final String cmd, final String type, final String data) {
        // Matching ignores case; UrlRouter passes "" rather than null when a command name is
        // missing.
        final String command = cmd.toLowerCase();
        if ("copy".equals(command)) {
            // Null data copies an empty string.
            DisplayUtils.copyText(context, data == null ? "" : data);
            return true;
        } else if ("launcher".equals(command)) {
            return ActivityLauncher.launch(context, type, data);
        } else if ("check_update".equals(command)) {
            // The update dialog needs an Activity, taken from view, then context, then the top
            // tracked activity; if none is found the command is still reported as handled.
            Activity activity = null;
            if (view != null && view instanceof Activity) {
                activity = (Activity) view;
            } else if (context != null && context instanceof Activity) {
                activity = (Activity) context;
            } else {
                activity = BaseApplication.getInstance().getLauncher().getActivityTracker().getTopActivity();
            }
            if (activity == null) {
                return true;
            }
            // The result comes back through onUpdateChecked.
            UpdateHelper.requestUpdate(activity, true, 0, (success, message, hasNew, info) -> onUpdateChecked(success, message, hasNew, info));
            return true;
        } else if ("clear_cache".equals(command)) {
            // The start toast shows at once on the calling thread; the flush runs on the io
            // scheduler, and the end toast is posted to the main thread after completion.
            showToast(R.string.cache_clear_start);
            Observable.just(command)
                    .subscribeOn(Schedulers.io())
                    .map(new Function<String, Boolean>() {
                        @Override
                        public Boolean apply(String s) throws Exception {
                            BaseApplication.getInstance().flushPageCache();
                            return true;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<Boolean>() {
                        @Override
                        public void onComplete() {
                            super.onComplete();
                            showToast(R.string.cache_clear_end);
                        }
                    });
            return true;
        } else if ("add_wx".equals(command)) {
            return true;
        } else if ("intent".equals(command)) {
            try {
                // The parsed intent gets the browsable category, loses any explicit component and
                // selector, and has URI permission grant flags cleared. It therefore resolves only
                // by its action and data and carries no URI grants.
                Intent intent = Intent.parseUri(data, 0);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                if (!(context instanceof Activity)) {
                    // Starting an activity from a non-Activity context requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return true;
            } catch (URISyntaxException | ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return false;
        } else if ("download".equals(command)) {
            // Only data starting with "http" is downloaded, which covers both http and https URLs.
            if (data == null || !data.startsWith("http")) {
                return false;
            } else {
                // 根据类型确定下载任务类型
                int taskType = 3;
                if ("apk".equals(type)) {
                    taskType = 1;
                } else if ("image".equals(type)) {
                    taskType = 2;
                } else if ("video".equals(type)) {
                    taskType = 5;
                }
                DownloadService.requestDownload(context, new DownloadTask(taskType, data), null);
                return true;
            }

        } else if ("toast".equals(command)) {
            if (data == null) {
                return false;
            } else {
                // The application context is used, so the toast does not depend on the context
                // passed in.
                Toast.makeText(AppContext.getContext(), data, Toast.LENGTH_SHORT).show();
                return true;
            }
        } else if ("tb".equals(command)) {
            if (TextUtils.isEmpty(data)) {
                return false;
            }
            // The result of openWeb is ignored, and the command counts as handled whenever data is
            // non-empty.
            TaoBaoUtil.openWeb(context, true, data);
            return true;
        } else if ("web".equals(command)) {
            if (TextUtils.isEmpty(data)) {
                return false;
            }
            return ActivityLauncher.openWeb(context, data);
        } else if ("market".equals(command)) {
            return ActivityLauncher.openMarket(context, data);
        }else if ("joinqqgroup".equals(command)) {
            return ActivityLauncher.joinQQGroup(context, data);
        }
        return false;
    }

    /**
     * On success, only the no-update case shows a toast (the current-version string); on failure,
     * the returned message is shown.
     */
    public final void onUpdateChecked(boolean success, String message, boolean hasUpdate, UpdateData data) {
        if (success) {
            if (!hasUpdate) {
                showToast(cn.quavatro.core.R.string.current_ver);
            }
        } else {
            Toast.makeText(AppContext.getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(int stringRes) {
        Toast.makeText(AppContext.getContext(), stringRes, Toast.LENGTH_SHORT).show();
    }
}
