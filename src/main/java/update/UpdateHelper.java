/*
 * Fetches update info from the server, caches it and decides whether to show an update dialog.
 * requestUpdate sends the installed version code plus an adjustment, then runs cacheUpdateData on
 * an io thread, which stores the response and downgrades a skipped flag 1 update. On the main
 * thread it builds an UpdateDialogModel and shows it. Results go to an optional UpdateCallback.
 * The "update_data" and "update_data_skip" cache keys link requestUpdate with getCachedUpdate and
 * saveSkipVersion.
 */
package update;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.schedulers.Schedulers;
import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import cn.quavatro.core.R;
import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.core.component.update.dialog.UpdateDialogActivity;
import cn.quavatro.core.component.update.dialog.UpdateDialogFragment;

import update.model.UpdateData;
import updatemodel.UpdateDialogModel;

import java.io.Serializable;

import app.resources.AppContext;

import app.storage.CacheManager;

import app.launcher.ActivityLauncher;
import cn.quavatro.base.ContextHolder;


import app.api.ApiClient;

import api.UpdateApi;

import app.observer.BaseObserver;

public class UpdateHelper {

    /**
     * Silent check: a dialog is shown only for a non-zero flag, and there is no callback.
     */
    public static void checkUpdate(Activity activity) {
        requestUpdate(activity, false, 0, null);
    }

    /**
     * With noTips true, any successful response with data shows the dialog and the skip record is
     * ignored.
     */
    public static void checkUpdateWithCallback(Activity activity, UpdateCallback callback) {
        requestUpdate(activity, true, 0, callback);
    }

    /**
     * vercodeAdjustValue is added to the installed code, so version 120 with -1 is sent as 119.
     */
    public static void requestUpdate(Activity activity, boolean noTips, int vercodeAdjustValue, UpdateCallback callback) {
        ApiClient.create(UpdateApi.class).getUpdate(ActivityLauncher.getVersionCode(activity.getApplicationContext(), null) + vercodeAdjustValue)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(model -> UpdateHelper.cacheUpdateData(noTips, model))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ResultModel<UpdateData>>() {
                    @Override
                    public void onNext(@NonNull ResultModel<UpdateData> model) {
                        // Code 0 with data leads to the dialog logic. Code 1 is reported as
                        // success with no update. Anything else is reported as an unknown error.
                        if (model != null && model.getCode() == 0 && model.getData() != null) {
                            if (noTips || model.getData().getFlag() != 0) {
                                UpdateDialogModel dialogModel = new UpdateDialogModel();
                                dialogModel.setTitle("是否升级到" + model.getData().getVername() + "版本？");
                                dialogModel.setDesc("" + model.getData().getDesc());
                                dialogModel.setButton("升级版本");
                                // Closing is allowed unless flag is 3, although the holder decides
                                // close visibility from the flag on its own.
                                dialogModel.setClose(model.getData().getFlag() != 3);
                                dialogModel.setRes(-1);
                                dialogModel.setData(model.getData());
                                UpdateHelper.showUpdateDialog(activity, dialogModel);
                            }
                            if (callback != null) {
                                // hasUpdate is true even when flag 0 means no dialog was shown.
                                callback.onResult(true, "", true, model.getData());
                            }
                        } else if (model != null && model.getCode() == 1) {
                            if (callback != null) {
                                callback.onResult(true, "", false, null);
                            }
                        } else {
                            if (callback != null) {
                                callback.onResult(false, ContextHolder.getContext().getString(R.string.error_unknown), false, null);
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        if (callback != null) {
                            callback.onResult(false, ContextHolder.getContext().getString(R.string.error_unknown), false, null);
                        }
                        // The error is still passed to the base observer's default handling after
                        // the callback.
                        super.onError(e);
                    }
                });
    }

    public static UpdateData getCachedUpdate() {
        try {
            // A missing entry makes cache null and getVer throw, and a wrong type fails the cast;
            // the catch turns both into null.
            UpdateData cache = (UpdateData) CacheManager.getInstance().get("update_data", null);
            // Only an entry newer than the installed version is returned: installed 120 with
            // cached 121 returns it, while cached 120 gives null.
            if (ActivityLauncher.getVersionCode(AppContext.getContext(), null) < cache.getVer()) {
                return cache;
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static ResultModel<UpdateData> cacheUpdateData(boolean noTips, ResultModel<UpdateData> model) throws Exception {
        if (model != null && model.getCode() == 0 && model.getData() != null) {
            try {
                // A failed write is swallowed and the model is still returned unchanged.
                CacheManager.getInstance().put("update_data", (Serializable) model.getData());
                // Only flag 1 in tips mode is affected. With a skip value of 121, server version
                // 121 becomes flag 0 and no dialog appears, while version 122 is still shown.
                if (!noTips && model.getData().getFlag() == 1) {
                    Long skipValue = CacheManager.getInstance().get("update_data_skip", 0L);
                    if (skipValue != null && skipValue >= model.getData().getVer()) {
                        model.getData().setFlag(0);
                    }
                }
            } catch (Exception e) {
            }
        }
        return model;
    }

    public static void showUpdateDialog(Activity activity, UpdateDialogModel dialogModel) {
        // Missing input is ignored silently.
        if (activity == null || dialogModel == null || dialogModel.getData() == null) {
            return;
        }
        // A FragmentActivity gets a dialog fragment; any other activity starts a separate dialog
        // screen.
        if (activity instanceof FragmentActivity) {
            UpdateDialogFragment.show((FragmentActivity) activity, dialogModel);
        } else {
            UpdateDialogActivity.start(activity, dialogModel);
        }
    }

    public static void saveSkipVersion(long versionCode) {
        // Overwrites any earlier skip value; cacheUpdateData compares it with >= against the
        // server version.
        CacheManager.getInstance().put("update_data_skip", versionCode);
    }

    public interface UpdateCallback {
        void onResult(boolean requestSuccess, String msg, boolean hasUpdate, UpdateData data);
    }
}
