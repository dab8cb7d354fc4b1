/*
 * Connects the Weibo SDK to the SocialPlatform framework for sharing and OAuth login. setup stores
 * the app key and redirect URL in SocialManager's config for this class, and createApi reads them
 * back through getParam to build and register a fresh IWBAPI on every call. Shares go through
 * doShare, which parks the caller's callback in one reusable ShareCallback; the result arrives in
 * onActivityResult, which passes the intent to the SDK. Login wraps its callback in a new
 * AuthCallback that turns the token into a string map. Both callback classes drop their listener
 * after the first result, so a listener is called at most once.
 */
package app.share.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.quavatro.core.BaseApplication;
import cn.quavatro.social.SocialManager;
import cn.quavatro.social.SocialPlatform;

import app.share.MessageBuilder;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AccessTokenHelper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;

import log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Sina Weibo platform for login and sharing.
 */
public class WeiboShare extends SocialPlatform<WeiboMultiMessage> {
    /**
     * Setup for SocialPlatform
     *
     * @param appkey      sina weibo key
     * @param redirectUrl application redirect url
     */
    public static void setup(String appkey, String redirectUrl) {
        // The keys "appkey" and "redirectUrl" must match the names onInit checks and createApi
        // reads with getParam.
        Map<String, String> param = new HashMap<>();
        param.put("appkey", appkey);
        param.put("redirectUrl", redirectUrl);
        SocialManager.setConfig(WeiboShare.class, param);
    }

    /**
     * Holds the client from the latest createApi call. Each call replaces it, reset clears it, and
     * onActivityResult does nothing while it is null.
     */
    public IWBAPI api;
    /**
     * Created lazily by bindCallback and reused for later shares; only its listener changes
     * between shares.
     */
    public ShareCallback callback;


    @Override
    public boolean onInit(Context context, Map<String, String> config) {
        // Both keys must be non-empty. The client is built here right away, so api is already set
        // before the first share or login.
        if (null != config && !TextUtils.isEmpty(config.get("appkey")) &&
                !TextUtils.isEmpty(config.get("redirectUrl"))) {
            createApi(context);
            return true;
        }
        return false;
    }

    @Override
    public void reset() {
        // Dropping the client and the share callback means the next share or login builds both
        // again.
        super.reset();
        api = null;
        clearCallback();
    }

    @Override
    public MessageBuilder<WeiboMultiMessage> createMapper(String channel) {
        return new WeiboMessageBuilder(channel);
    }

    /**
     * Map requests are ignored, and the callback is never called, so the caller gets no result at
     * all.
     */
    @Override
    public void shareWithMap(Activity activity, Map<String, String> message, SocialManager.Callback callback) {
        //map based requests are not supported.
    }

    @Override
    public void doShare(Activity activity, String channel, WeiboMultiMessage data, SocialManager.Callback callback) {
        //convert data failed
        if (null == data) {
            // A null message means the builder could not convert the content, so failure is
            // reported and the SDK is never called.
            if (callback != null) {
                callback.onResult(-1, "转换分享内容失败!", null);
            }
            return;
        }
        //bind callback
        bindCallback(callback);
        // The callback is bound before sending so onActivityResult can find it. createApi also
        // replaces the field api, which is the client onActivityResult uses.
        IWBAPI api = createApi(activity);
        //share请求分享
        api.shareMessage(activity, data, false);
    }
    
    @Override
    public void login(Activity activity, SocialManager.Callback callback) {
        IWBAPI api = createApi(activity);
        // Login uses only the installed client app, so a missing Weibo app fails at once.
        if (null == api || !api.isWBAppInstalled()) {
            if (callback != null) {
                callback.onResult(-1, "调用微博客户端失败!", null);
            }
            return;
        }
        // Each login gets its own AuthCallback that is not kept in a field, so a login result
        // never reaches the share callback.
        api.authorizeClient(activity, new AuthCallback(callback));
    }

    @Override
    public void logout(Context context) {
        if (null != context) {
            // Clears the stored access token through the application context. A null context makes
            // this a no-op.
            AccessTokenHelper.clearAccessToken(context.getApplicationContext());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null != api) {
            // The activity passed to the SDK is the tracker's top activity, not one handed in.
            // Share results are forwarded only while a listener is bound.
            api.authorizeCallback(BaseApplication.getInstance().getLauncher().getActivityTracker().getTopActivity(), requestCode, resultCode, data);
            if (null != callback && callback.hasListener()) {
                api.doResultIntent(data, callback);
            }
        }
    }

    /**
     * Drops the whole ShareCallback, so the next bindCallback creates a new one.
     */
    public void clearCallback() {
        if (callback != null) {
            callback = null;
        }
    }

    /**
     * 绑定回调，用于回调.
     *
     * @param listener 回调函数
     * @return 回调
     */
    public final ShareCallback bindCallback(SocialManager.Callback listener) {
        if (null == callback) {
            callback = new ShareCallback();
        }
        // Returns the shared instance with the new listener. A second share before the first
        // result replaces the listener, and the earlier caller then gets no result.
        return callback.setListener(listener);
    }

    /**
     * 初始化api.
     *
     * @return api
     */
    public final IWBAPI createApi(Context context) {
        api = WBAPIFactory.createWBAPI(context.getApplicationContext());
        api.registerApp(context.getApplicationContext(),
                new AuthInfo(context.getApplicationContext(), getParam("appkey"),
                        getParam("redirectUrl"), "all"));
        return api;
    }

    /**
     * 分享回调
     */
    public static class ShareCallback implements WbShareCallback {
        public SocialManager.Callback listener;

        public SocialManager.Callback getListener() {
            return listener;
        }

        public boolean hasListener() {
            return listener != null;
        }

        public ShareCallback setListener(SocialManager.Callback listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public void onComplete() {
            if (this.listener != null) {
                // Success is reported as 2 with an empty message. Clearing the listener afterward
                // makes later SDK calls on this instance silent.
                this.listener.onResult(2, "", null);
            }
            this.listener = null;
        }

        @Override
        public void onCancel() {
            if (this.listener != null) {
                this.listener.onResult(-1, "用户取消了分享", null);
            }
            this.listener = null;
        }

        @Override
        public void onError(UiError error) {
            // Logs the SDK error text and whether anyone was listening before the failure is
            // reported.
            Logger.warn("onError", this.listener != null, error.errorMessage, error.errorDetail);
            if (this.listener != null) {
                this.listener.onResult(-1, "分享失败，请重试!", null);
            }
            this.listener = null;
        }
    }

    /**
     * 授权回调
     */
    public static class AuthCallback implements WbAuthListener {
        public SocialManager.Callback listener;

        public AuthCallback(SocialManager.Callback listener) {
            this.listener = listener;
        }

        public void setListener(SocialManager.Callback listener) {
            this.listener = listener;
        }

        @Override
        public void onComplete(final Oauth2AccessToken token) {
            // The map is built even without a listener. expires_in is the decimal string of
            // getExpiresTime, and phone_num is always empty.
            Map<String, String> data = new HashMap<String, String>();
            data.put("type", "weibo");
            data.put("uid", token.getUid());
            data.put("access_token", token.getAccessToken());
            data.put("refresh_token", token.getRefreshToken());
            data.put("phone_num", "");
            data.put("expires_in", "" + token.getExpiresTime());
            if (listener != null) {
                listener.onResult(2, "", data);
            }
            listener = null;
        }

        @Override
        public void onCancel() {
            if (listener != null) {
                listener.onResult(-1, "用户取消当前操作!", null);
            }
            listener = null;
        }

        @Override
        public void onError(UiError error) {
            if (listener != null) {
                // The SDK's error message is appended to the fixed failure prefix.
                listener.onResult(-1, "操作出错:" + error.errorMessage, null);
            }
            listener = null;
        }
    }
}
