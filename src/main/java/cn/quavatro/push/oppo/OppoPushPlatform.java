/*
 * Adapts the Heytap push SDK to the app's PushPlatform interface. init needs both an appkey and an
 * appsecret, initialises the SDK and records whether the device supports push; start then
 * registers with those credentials, keeps the returned registration id and subscribes the "oppo"
 * topic. Topics live in the local tags list, and each one newly added or removed is reported to
 * the server through UpdateApi together with the registration id. SDK callbacks go through
 * PushCallback, which fires its listener at most once.
 */
package cn.quavatro.push.oppo;

import android.content.Context;
import android.text.TextUtils;

import cn.quavatro.core.BaseApplication;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.resources.AppContext;

import app.push.PushPlatform;

import app.api.ApiClient;
import api.UpdateApi;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import app.observer.BaseObserver;

public class OppoPushPlatform implements PushPlatform {

    public String appKey;
    public String appSecret;
    /**
     * False until init finds the device supported; it gates topics, subscribe, unsubscribe and
     * start.
     */
    public boolean pushSupported;
    /**
     * Set by the registration callback in start; while null, registerUser and unregisterUser
     * report failure and reportTag sends nothing.
     */
    public String registrationId;
    public final List<String> tags = new ArrayList<>();

    /**
     * Installed as the SDK's push callback after registration; its listener is null, so the events
     * it receives are dropped.
     */
    public final PushCallback callback = new PushCallback(null);

    @Override
    public void resume() {

    }

    @Override
    public List<String> getTopics() {
        // Returns the live tags list itself, so callers see later subscribe and unsubscribe
        // changes.
        if (pushSupported) return tags;
        return new ArrayList<>();
    }

    @Override
    public String getToken(Context context, String replyTo) {
        return "oppo_push_channel";
    }

    @Override
    public void registerUser(long userId, ResultCallback resultCallback) {
        String token = registrationId;
        if (resultCallback != null) {
            resultCallback.onResult(token != null, "", token);
        }
    }

    @Override
    public boolean init(Map<String, String> setting) {
        // If either key is missing, nothing is initialised and the previous pushSupported value,
        // false on a new instance, is returned.
        if (setting != null && !TextUtils.isEmpty(setting.get("appkey")) && !TextUtils.isEmpty(setting.get("appsecret"))) {
            HeytapPushManager.init(AppContext.getContext(), BaseApplication.getInstance().isDebug());
            pushSupported = HeytapPushManager.isSupportPush(AppContext.getContext());
            appKey = setting.get("appkey");
            appSecret = setting.get("appsecret");
        }
        return pushSupported;
    }

    @Override
    public boolean isSupported(Context context) {
        return pushSupported;
    }

    @Override
    public boolean isReady() {
        return isSupported(null);
    }

    @Override
    public void subscribe(String topic, ResultCallback resultCallback) {
        if (pushSupported) {
            // A topic already in the list is neither added nor reported again, yet the caller
            // still gets success.
            if (!tags.contains(topic)) {
                tags.add(topic);
                reportTag("sububscribe_tag", topic);
            }
            if (resultCallback != null) resultCallback.onResult(true, "", topic);
        } else {
            if (resultCallback != null) resultCallback.onResult(false, "", topic);
        }
    }

    public boolean requestPermission(Context context) {
        HeytapPushManager.requestNotificationPermission();
        return true;
    }

    @Override
    public void start(Context context, ResultCallback resultCallback) {
        if (pushSupported)
            HeytapPushManager.register(context, appKey, appSecret, new PushCallback((status, message, extend) -> {
                // onError reports the response code, not a registration id
                registrationId = extend instanceof String ? (String) extend : null;
                // Runs after registrationId is set, so reportTag has an id to send the "oppo" tag
                // with.
                if (status) subscribe("oppo", null);
                if (resultCallback != null) resultCallback.onResult(status, message, extend);
                // Replaces the one-shot registration callback with the shared callback once the
                // result has been handled.
                HeytapPushManager.setPushCallback(callback);
            }));
        else {
            if (resultCallback != null) resultCallback.onResult(false, null, null);
        }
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
        return "oppo";
    }

    @Override
    public void unsubscribe(String topic, ResultCallback resultCallback) {
        if (pushSupported) {
            if (tags.contains(topic)) {
                tags.remove(topic);
                reportTag("unsububscribe_tag", topic);
            }
            if (resultCallback != null) resultCallback.onResult(true, "", topic);
        } else {
            if (resultCallback != null) resultCallback.onResult(false, "", topic);
        }
    }

    @Override
    public void unregisterUser(long userId, ResultCallback resultCallback) {
        String token = registrationId;
        if (resultCallback != null) resultCallback.onResult(token != null, "", token);
    }

    public final void reportTag(String action, String tag) {
        // Without a registration id, tag or action nothing is sent, and the change stays only in
        // the local list.
        if (TextUtils.isEmpty(registrationId) || TextUtils.isEmpty(tag) || TextUtils.isEmpty(action))
            return;
        // The request runs on an IO thread, its result is observed on the main thread, and
        // BaseObserver receives the outcome.
        ApiClient.create(UpdateApi.class).sendTag(action, "oppo", registrationId, tag, null).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver());
    }

    /**
     * Bridges Heytap callbacks to one ResultCallback: every callback clears the listener, so the
     * first SDK event of any kind ends it.
     */
    public static class PushCallback implements ICallBackResultService {

        public ResultCallback listener;

        public PushCallback(ResultCallback listener) {
            this.listener = listener;
        }

        @Override
        public void onRegister(int responseCode, String registerID, String packageName, String content) {
            // Response code 0 counts as success, with the registration id as the result value.
            if (listener != null) listener.onResult(responseCode == 0, "", registerID);
            listener = null;
        }

        @Override
        public void onUnRegister(int responseCode, String message, String content) {
            if (listener != null) listener.onResult(responseCode == 0, "", "");
            listener = null;
        }

        @Override
        public void onSetPushTime(int responseCode, String message) {
            listener = null;
        }

        @Override
        public void onGetPushStatus(final int responseCode, int status) {
            listener = null;
        }

        @Override
        public void onGetNotificationStatus(final int responseCode, int status) {
            listener = null;
        }

        @Override
        public void onError(int responseCode, String message, String name, String content) {
            if (listener != null) listener.onResult(false, message, responseCode);
            listener = null;
        }
    }
}
