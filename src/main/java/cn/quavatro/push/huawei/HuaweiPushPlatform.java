/*
 * Adapts Huawei Mobile Services push to the app's PushPlatform interface. start turns push on and,
 * once that task completes, runs a TokenTask thread that reads the app id from the AGConnect
 * config and fetches an HCM token. onTokenResult caches a successful token, which registerUser and
 * unregisterUser then report. Tokens delivered later by the messaging service arrive through
 * setToken, and topic subscriptions go straight to HmsMessaging, reporting the task's success.
 */
package cn.quavatro.push.huawei;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessaging;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.huawei.hmf.tasks.Task;

import log.Logger;

import com.huawei.agconnect.config.AGConnectServicesConfig;

import app.resources.AppContext;

import app.push.PushManager;
import app.push.PushPlatform;

/**
 * Push platform backed by HMS. Topics are not kept here: getTopics always returns a new empty list,
 * so hasTopic is always false.
 */
public class HuaweiPushPlatform implements PushPlatform {

    /**
     * Last known HMS token, written by onTokenResult on the TokenTask thread and by setToken; null
     * until one arrives.
     */
    public String token = null;

    @Override
    public void resume() {

    }

    @Override
    public List<String> getTopics() {
        return new ArrayList<>();
    }

    @Override
    public String getToken(Context context, String replyTo) {
        // Returns this fixed string whatever the arguments are, not the cached token.
        return "com.huawei.android.pushagent";
    }

    @Override
    public void registerUser(long userId, ResultCallback resultCallback) {
        if (resultCallback == null) {
            return;
        }
        // Reports only the cached token, ignoring the user id. It succeeds only when a non-empty
        // token is cached.
        resultCallback.onResult(!TextUtils.isEmpty(token), null, token);
    }

    @Override
    public boolean init(Map<String, String> map) {
        return true;
    }

    @Override
    public boolean isSupported(Context context) {
        return true;
    }

    @Override
    public boolean isReady() {
        // isSupported ignores its context and returns true, so this is always true.
        return isSupported(null);
    }

    @Override
    public void subscribe(String topic, ResultCallback resultCallback) {
        HmsMessaging.getInstance(AppContext.getContext()).subscribe(topic).addOnCompleteListener(task -> subscribeResult(resultCallback, topic, task));
    }

    public boolean requestPermission(Context context) {
        return false;
    }

    @Override
    public void start(Context context, ResultCallback resultCallback) {
        // The token is requested once turnOnPush completes, whether or not it succeeded, because
        // requestToken does not look at the task.
        HmsMessaging.getInstance(context).turnOnPush().addOnCompleteListener(task -> requestToken(resultCallback, task));
    }

    @Override
    public void destroy() {

    }

    @Override
    public boolean hasTopic(String topic) {
        return getTopics().contains(topic);
    }

    @Override
    public String getPushId() {
        return "huawei";
    }

    @Override
    public void unsubscribe(String topic, ResultCallback resultCallback) {
        HmsMessaging.getInstance(AppContext.getContext()).unsubscribe(topic).addOnCompleteListener(task -> unsubscribeResult(resultCallback, topic, task));
    }

    @Override
    public void unregisterUser(long userId, ResultCallback resultCallback) {
        // Reports success with the cached token, which may be null; nothing is sent to HMS.
        if (resultCallback != null) resultCallback.onResult(true, "", token);
    }

    public final void requestToken(ResultCallback callback, Task task) {
        // Type 1 is the only type that fetches a token; the callback runs on the new thread, not
        // the caller's.
        TokenTask tokenTask = new TokenTask(1, (status, message, extend) -> onTokenResult(callback, status, message, extend));
        tokenTask.start();
    }

    public static void subscribeResult(ResultCallback callback, String topic, Task task) {
        if (callback != null) {
            callback.onResult(task.isSuccessful(), null, topic);
        }
    }

    public static void unsubscribeResult(ResultCallback callback, String topic, Task task) {
        if (callback != null) {
            callback.onResult(task.isSuccessful(), null, topic);
        }
    }

    public final void onTokenResult(ResultCallback callback, boolean status, String message, Object extend) {
        // Only a successful String result replaces the cached token; a failure keeps the previous
        // one, and the result is forwarded unchanged either way.
        if (status && extend != null && extend instanceof String)
            token = (String) extend;
        if (callback != null) callback.onResult(status, message, extend);
    }

    public void setToken(String token) {
        this.token = token;
        // scheduleCheck gets true only for a non-empty token; a null or empty token is still
        // stored.
        PushManager.getInstance().scheduleCheck(!TextUtils.isEmpty(token));
    }

    public static class TokenTask extends Thread {

        public final int type;
        public ResultCallback callback;

        public TokenTask(int type, ResultCallback callback) {
            this.type = type;
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                if (type == 1) {
                    Context context = AppContext.getContext();
                    String appId = AGConnectServicesConfig.fromContext(context).getString("client/app_id");
                    // HmsInstanceId.getToken is a blocking call, hence this worker thread; an
                    // empty token is reported as failure.
                    String token = HmsInstanceId.getInstance(context).getToken(appId, "HCM");
                    if (callback != null) callback.onResult(!TextUtils.isEmpty(token), "", token);
                } else {
                    if (callback != null) callback.onResult(false, "", null);
                }
            } catch (ApiException e) {
                Logger.error("获取用户token失败", e.getLocalizedMessage(), e);
                if (callback != null) callback.onResult(false, e.getLocalizedMessage(), null);
            }
            // Cleared after the single result so the finished thread no longer holds the callback.
            callback = null;
        }
    }

}
