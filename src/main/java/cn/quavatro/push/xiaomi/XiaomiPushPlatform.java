/*
 * Adapts the Xiaomi push client to the PushPlatform interface. init only stores the app key and
 * secret, and start passes them to registerPush, so init must succeed first. Topic and alias calls
 * pass null as the SDK category. They report success to their callbacks at once, without waiting
 * for the SDK.
 */
package cn.quavatro.push.xiaomi;

import android.content.Context;
import android.text.TextUtils;

import app.resources.AppContext;

import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;
import java.util.Map;

import app.push.PushPlatform;

public class XiaomiPushPlatform implements PushPlatform {

    public String appKey,appSecret;

    @Override
    public void destroy() {

    }

    @Override
    public boolean init(Map<String, String> config) {
        // A null config, or an empty appkey or appsecret, rejects init and leaves both fields
        // unchanged.
        if(config==null || TextUtils.isEmpty(config.get("appkey")) || TextUtils.isEmpty(config.get("appsecret"))){
            return false;
        }
        appKey = config.get("appkey");
        appSecret=config.get("appsecret");
        return true;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public String getPushId() {
        return "xiaomi";
    }

    @Override
    public List<String> getTopics() {
        return MiPushClient.getAllTopic(AppContext.getContext());
    }

    @Override
    public boolean hasTopic(String topic) {
        return getTopics().contains(topic);
    }

    @Override
    public boolean isSupported(Context context) {
        return false;
    }

    @Override
    public String getToken(Context context, String replyTo) {
        // Built from the package name: for a package named a.b this returns mipush_a.b_default.
        // replyTo is not used.
        return "mipush_"+context.getPackageName()+"_default";
    }

    @Override
    public void subscribe(String topic, PushPlatform.ResultCallback callback) {
        MiPushClient.subscribe(AppContext.getContext(),topic,null);
        if(callback!=null){
            callback.onResult(true,"",topic);
        }
    }

    @Override
    public void unsubscribe(String topic, PushPlatform.ResultCallback callback) {
        MiPushClient.unsubscribe(AppContext.getContext(),topic,null);
        if(callback!=null){
            callback.onResult(true,"",topic);
        }
    }

    @Override
    public void registerUser(long uid, PushPlatform.ResultCallback callback) {
        MiPushClient.setAlias(AppContext.getContext(),"user_"+uid,null);
        // The same string is set as both alias and user account, e.g. uid 7 becomes user_7.
        // unregisterUser unsets both.
        MiPushClient.setUserAccount(AppContext.getContext(),"user_"+uid,null);
        if(callback!=null){
            callback.onResult(true,"","user_"+uid);
        }
    }

    @Override
    public void resume() {
        // Subscribes to the topic "xiaomi", the value getPushId returns.
        MiPushClient.subscribe(AppContext.getContext(),"xiaomi",null);
    }

    @Override
    public void start(Context context, PushPlatform.ResultCallback callback) {
        MiPushClient.registerPush(context,appKey,appSecret);
        if(callback!=null){
            // start always reports false to its callback, whatever the SDK call does.
            callback.onResult(false,null,null);
        }
    }

    @Override
    public void unregisterUser(long uid, PushPlatform.ResultCallback callback) {
        MiPushClient.unsetAlias(AppContext.getContext(),"user_"+uid,null);
        MiPushClient.unsetUserAccount(AppContext.getContext(),"user_"+uid,null);
        if(callback!=null){
            callback.onResult(true,"","user_"+uid);
        }
    }

}
