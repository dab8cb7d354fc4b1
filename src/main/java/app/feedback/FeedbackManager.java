/*
 * Configures the in-app feedback SDK and opens its screen with the user's nickname and extra JSON
 * details. init registers the back icon and one permission interrupt each for camera, album and
 * audio recording, and each interrupt shows a rationale dialog before the SDK goes on. Version and
 * uid go into one shared extras object: init adds the version and openFeedback adds the uid. Call
 * init before openFeedback, or the version is missing from what is sent.
 */
package app.feedback;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import cn.quavatro.ui.R;
import cn.quavatro.xinyu.module.bean.user.UserBean;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.impl.InterruptCallback;

import org.json.JSONException;
import org.json.JSONObject;

import app.launcher.ActivityLauncher;

import app.account.AccountManager;

import membership.MemberManager;

public class FeedbackManager {
    /**
     * Lazily created on first getInstance call; every later call returns the same object.
     */
    public static FeedbackManager instance;
    /**
     * Shared across calls, so openFeedback overwrites the previous uid rather than adding a second
     * one.
     */
    public final JSONObject extras;

    public FeedbackManager() {
        this.extras = new JSONObject();
    }

    public static FeedbackManager getInstance() {
        if (instance == null) {
            instance = new FeedbackManager();
        }
        return instance;
    }

    //初始化反馈服务
    public void init(Application application) {
        FeedbackAPI.init(application,
                "YOUR_APP_KEY",
                "YOUR_APP_SECRET");
        FeedbackAPI.setBackIcon(R.mipmap.ic_btn_back);
        FeedbackAPI.setPermissionInterrupt("camera",
                (context, model, permissions, callback) ->
                        requestCameraPermission(context, model, permissions, callback));
        FeedbackAPI.setPermissionInterrupt("album",
                (context, model, permissions, callback) ->
                        requestAlbumPermission(context, model, permissions, callback));
        FeedbackAPI.setPermissionInterrupt("audio_record",
                (context, model, permissions, callback) ->
                        requestAudioPermission(context, model, permissions, callback));
        try {
            // A failure to read the version is swallowed, so feedback still works and simply
            // carries no versionName.
            extras.put("versionName", ActivityLauncher.getVersionName(application, null));
        } catch (Exception ignored) {
        }
    }

    public final void requestCameraPermission(Context context, String model, String[] permissions, InterruptCallback callback) {
        showPermissionDialog(context, "相机", "拍照问题进行反馈", callback);
    }

    public final void requestAlbumPermission(Context context, String model, String[] permissions, InterruptCallback callback) {
        showPermissionDialog(context, "相册", "选择问题照片进行反馈", callback);
    }

    public final void requestAudioPermission(Context context, String model, String[] permissions, InterruptCallback callback) {
        showPermissionDialog(context, "录音", "录制语音描述进行反馈", callback);
    }

    public void openFeedback() {
        UserBean userInfo = MemberManager.getInstance().getUserDetail();
        // Falls back to the guest nickname when no user detail is loaded or the name is empty.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getName())) {
            FeedbackAPI.setUserNick(userInfo.getName());
        } else {
            FeedbackAPI.setUserNick("游客");
        }
        try {
            extras.put("uid", AccountManager.getInstance().getUid());
        } catch (JSONException ignored) {
        }
        // The extras object is passed again on every open, so it carries the latest uid.
        FeedbackAPI.setAppExtInfo(extras);
        FeedbackAPI.openFeedbackActivity();
    }

    public final void showPermissionDialog(Context context, String permission, String tips, InterruptCallback callback) {
        // Wraps the SDK's context in the app dialog theme so the prompt matches other alerts.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, cn.quavatro.xinyu.R.style.AlertDialogTheme));
        builder.setTitle("即将进行敏感权限授权");
        builder.setMessage(permission + "权限作用：" + tips);
        // Confirming lets the SDK continue with its system permission request; cancelling stops
        // it, and the feature needing the permission does not run.
        builder.setPositiveButton("确定", (dialog, which) -> callback.goOnRequest());
        builder.setNegativeButton("取消", (dialog, which) -> callback.stopRequest());
        builder.show();
    }
}
