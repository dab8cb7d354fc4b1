/*
 * Adapts the vivo push client to the PushPlatform interface. init initializes the client and
 * stores in supported whether the device can use it, so init must run first. start, subscribe,
 * unsubscribe, registerUser and unregisterUser report failure to their callbacks when supported is
 * false, and getTopics returns an empty list. Results from the SDK arrive through
 * IPushActionListener and are passed to result methods that treat state 0 as success. Turning push
 * on is tried a second time after a nonzero state. Topic changes answered with state 1002 are sent
 * again through PushManager after 2001 ms.
 */
package cn.quavatro.push.vivo;

import android.content.Context;
import android.os.Build;

import app.resources.AppContext;

import cn.quavatro.core.BaseApplication;

import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.PushConfig;
import com.vivo.push.util.VivoPushException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.push.PushManager;
import app.push.PushPlatform;

public class VivoPushPlatform implements PushPlatform {

    /**
     * Public and false by default; init sets it, and init leaves it unchanged below API 23.
     */
    public boolean supported;

    @Override
    public void start(final Context context, final PushPlatform.ResultCallback callback) {
        if(supported){
            PushClient.getInstance(context).turnOnPush(new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {
                    onTurnOnResult(context,callback,state);
                }
            });
        }
        else if(callback!=null){
            // This path passes null as the detail and topic, where the other failure paths pass an
            // empty string.
            callback.onResult(false,null,null);
        }
    }

    /**
     * First turn-on result. A nonzero state starts one more turnOnPush, so the callback waits for
     * onTurnOnRetryResult. State 0 subscribes to the platform topic and reports success.
     */
    public final void onTurnOnResult(final Context context,final PushPlatform.ResultCallback callback,int state){
        if(state!=0){
            PushClient.getInstance(context).turnOnPush(new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {
                    onTurnOnRetryResult(callback, state);
                }
            });
        }
        else{
            if(state==0){
                // The topic is the getPushId value "vivo". No callback is passed, so a failure
                // here never reaches the start caller.
                subscribe(getPushId(),null);
            }
            if(callback!=null){
                callback.onResult(state==0,"",null);
            }
        }
    }

    /**
     * Runs after the second attempt and does not retry again, so any nonzero state reaches the
     * callback as false.
     */
    public final void onTurnOnRetryResult(PushPlatform.ResultCallback callback,int state){
        if(state==0){
            subscribe(getPushId(),null);
        }
        if(callback!=null){
            callback.onResult(state==0,"",null);
        }
    }

    @Override
    public void resume() {

    }

    @Override
    public boolean init(Map<String, String> config) {
        // The config map is not read. The client is only touched on API 23 (M) or later.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            PushClient pushClient=PushClient.getInstance(BaseApplication.getInstance().getApplicationContext());
            try {
                pushClient.initialize(new PushConfig.Builder().agreePrivacyStatement(true).build());
                supported=pushClient.isSupport();
            } catch (VivoPushException e) {
                e.printStackTrace();
                supported=false;
            }
        }
        return supported;
    }

    @Override
    public boolean isReady() {
        return supported;
    }

    @Override
    public String getPushId() {
        return "vivo";
    }


    @Override
    public void destroy() {

    }

    @Override
    public List<String> getTopics() {
        // Without support the client is not queried, so hasTopic then returns false for every
        // topic.
        if(supported){
            return PushClient.getInstance(AppContext.getContext()).getTopics();
        }
        return new ArrayList<>();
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
        return "vivo_push_channel";
    }

    @Override
    public void subscribe(final String topic, final PushPlatform.ResultCallback callback) {
        if(supported){
            PushClient.getInstance(AppContext.getContext()).setTopic(topic, new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {
                    onSetTopicResult(topic,callback,state);
                }
            });
        }
        else{
            if(callback!=null){
                callback.onResult(false,"",topic);
            }
        }
    }


    /**
     * State 1002 withholds the callback and hands it to a retry posted 2001 ms later on the
     * PushManager handler. Every other state reports state == 0 to the callback, e.g. 0 as success
     * and 1 as failure.
     */
    public static void onSetTopicResult(String topic,PushPlatform.ResultCallback callback,int state){
        // state 1002: retry after a delay
        if(state==1002){
            PushManager.getInstance().getHandler().postDelayed(() -> retrySetTopic(topic,callback),2001L);
        }
        else if(callback!=null){
            callback.onResult(state==0,"",topic);
        }
    }


    public static void retrySetTopic(String topic,PushPlatform.ResultCallback callback){
        PushManager.getInstance().subscribeTopicCallback(topic,callback);
    }

    @Override
    public void unsubscribe(final String topic, final PushPlatform.ResultCallback callback) {
        if(supported){
            PushClient.getInstance(AppContext.getContext()).delTopic(topic, new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {
                    onDelTopicResult(topic,callback,state);
                }
            });
        }
        else{
            if(callback!=null){
                callback.onResult(false,"",topic);
            }
        }
    }


    /**
     * Same rule as onSetTopicResult, but for deleting topics: 1002 schedules retryDelTopic after
     * 2001 ms.
     */
    public static void onDelTopicResult(String topic,PushPlatform.ResultCallback callback,int state){
        // state 1002: retry after a delay
        if(state==1002){
            PushManager.getInstance().getHandler().postDelayed(() -> retryDelTopic(topic,callback),2001L);
        }
        else if(callback!=null){
            callback.onResult(state==0,"",topic);
        }
    }


    public static void retryDelTopic(String topic,PushPlatform.ResultCallback callback){
        PushManager.getInstance().unsubscribeTopicCallback(topic,callback);
    }



    @Override
    public void registerUser(final long uid, final PushPlatform.ResultCallback callback) {
        if(supported){
            // The alias is "user_" plus the uid, e.g. uid 42 gives user_42. The same string is
            // rebuilt for the callback and for unBindAlias.
            PushClient.getInstance(AppContext.getContext()).bindAlias("user_"+uid, new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {
                    onBindAliasResult(callback,uid,state);
                }
            });
        }
        else if(callback!=null){
            // Without support, registerUser reports failure with the alias, as
            // unregisterUser does.
            callback.onResult(false,"","user_"+uid);
        }
    }

    @Override
    public void unregisterUser(final long uid, final PushPlatform.ResultCallback callback) {
        if(supported){
            PushClient.getInstance(AppContext.getContext()).unBindAlias("user_"+uid, new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {
                    onUnbindAliasResult(callback,uid,state);
                }
            });
        }
        else if(callback!=null){
            callback.onResult(false,"","user_"+uid);
        }
    }



    /**
     * Unlike topic changes, a 1002 state gets no retry here and is reported as a failure.
     */
    public static void onBindAliasResult(PushPlatform.ResultCallback callback,long uid,int state){
        if(callback!=null){
            callback.onResult(state==0,"","user_"+uid);
        }
    }


    public static void onUnbindAliasResult(PushPlatform.ResultCallback callback,long uid,int state){
        if(callback!=null){
            callback.onResult(state==0,"","user_"+uid);
        }
    }

}
