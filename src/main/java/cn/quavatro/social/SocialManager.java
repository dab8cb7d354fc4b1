/*
 * Keeps one shared manager that creates, caches and drives social-platform instances for login,
 * logout and sharing. Configuration lives in the static configs map, keyed by platform class name,
 * plus a "common" entry that holds the file provider. setConfig must store a non-empty map for a
 * class before loadPlatform will create that platform. loadPlatform instantiates the class by
 * reflection, initializes it with that map, and caches it only if initialization returns true.
 * login, shareWithMap and shareAsync check their arguments, load the platform, check what it
 * supports, report code 1 and then delegate.
 */
package cn.quavatro.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.resources.AppContext;

import app.content.BaseContent;

import java.util.HashMap;
import java.util.Map;

/**
 * 社交能力主要类，可用于第三方登录、分享等
 */
public class SocialManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    public static volatile SocialManager instance=null;
    /**
     * Keyed by class name. Holds only platforms whose initialize returned true. It is a plain
     * HashMap with no locking.
     */
    public final Map<String,SocialPlatform> platforms=new HashMap<>();

    /**
     * Static, so entries outlive release and are reused when getInstance builds a new manager.
     */
    public static final Map<String,Map<String,String>> configs=new HashMap<>();

    private static final String CONFIG_COMMON_NAME="common";

    public static String getFileProvider(){
        Map<String,String> config=configs.get(CONFIG_COMMON_NAME);
        return config==null ? null:config.get("fileProvider");
    }

    /**
     * 设置需要使用的文件时的provider
     * @param provider String
     */
    public static void setFileProvider(String provider){
        // The common entry is created on first use. A later setConfig(null, map) replaces this
        // whole map, dropping the provider unless the new map holds fileProvider.
        Map<String,String> config=configs.get(CONFIG_COMMON_NAME);
        if(config==null){
            config=new HashMap<>();
            configs.put(CONFIG_COMMON_NAME,config);
        }
        config.put("fileProvider",provider);
    }

    public static SocialManager getInstance(){
        if(instance==null){
            synchronized (SocialManager.class){
                if(instance==null){
                    instance=new SocialManager();
                }
            }
        }
        return instance;
    }

    /**
     * Cached platforms are reset and cleared before the singleton is dropped. Configs stay.
     */
    public static void release(){
        if(null!=instance){
            instance.destroyPlatforms();
        }
        instance=null;
    }

    /**
     * 获取平台实例
     * @param platformClass Class
     * @return SocialPlatform
     */
    public static <T extends SocialPlatform> T getPlatform(Class<? extends T> platformClass){
        return getOrCreatePlatform(platformClass,true);
    }

    /**
     * 获取或创建一个社交平台实例
     * @param platformClass Class
     * @param create boolean
     * @return SocialPlatform
     */
    public static <T extends SocialPlatform> T getOrCreatePlatform(Class<? extends T> platformClass,boolean create){
        return SocialManager.getInstance().loadPlatform(platformClass,create);
    }

    /**
     * 设置对象参数
     * @param platformClass Class<SocialPlatform>
     * @param config Map
     */
    public static void setConfig(Class<? extends SocialPlatform> platformClass,Map<String,String> config){
        // A null class targets the common entry, and a null config removes the entry. Platforms
        // already cached keep the parameters copied in at initialize.
        String key=platformClass==null ? CONFIG_COMMON_NAME:platformClass.getName();
        if(config==null){
            configs.remove(key);
            return;
        }
        configs.put(key,config);
    }

    public interface Callback{
        int CODE_SUCCESS=1;
        int CODE_PROCESSING=2;
        /**
         * 失败
         */
        int CODE_FAILURE=-1;

        /**
         * 执行返回的结果调用
         * @param code 状态码
         * @param reason 状态原因
         */
        void onResult(int code, String reason,Map<String,String> result);
    }


    /**
     * 执行登录时的事件
     * @param activity Activity
     * @param platformClass Class<SocialPlatform>
     * @param callback Callback
     */
    public void login(Activity activity, Class<? extends SocialPlatform> platformClass, Callback callback){
        if(null ==activity|| platformClass==null){
            if(callback!=null){
                // Without an activity there is no Context for string resources, so a fixed English
                // message is sent.
                callback.onResult(Callback.CODE_FAILURE,activity==null ? "Incomplete parameter":activity.getString(R.string.social_message_params_error),null);
            }
            return;
        }

        // Null means no non-empty config exists for the class, or creation or initialization
        // failed. Both are reported as a configuration error.
        SocialPlatform platform=loadPlatform(platformClass,true);
        if(platform==null){
            if(callback!=null){
                callback.onResult(Callback.CODE_FAILURE,activity.getString(R.string.social_message_config_error),null);
            }
            return;
        }

        if(!platform.isLoginSupported()){
            if(callback!=null){
                callback.onResult(Callback.CODE_FAILURE,activity.getString(R.string.social_message_login_not_support),null);
            }
            return;
        }
        if(callback!=null){
            // Code 1 (CODE_SUCCESS) is sent before platform.login runs, so the callback hears
            // success first and any result the platform sends after it.
            callback.onResult(1,null,null);
        }
        platform.login(activity,callback);
    }


    /**
     * 退出登录
     * @param context Context
     * @param platformClass Class<SocialPlatform>
     */
    public void logout(Context context, Class<? extends SocialPlatform> platformClass){
        // Missing arguments or an unloadable platform end silently, since logout has no callback.
        if(null== context|| platformClass ==null){
            return;
        }

        SocialPlatform platform=loadPlatform(platformClass,true);
        if(platform==null){
            return;
        }
        platform.logout(context);
    }

    /**
     * 分发回调结果到各平台
     * @param requestCode int
     * @param responseCode int
     * @param data Intent
     */
    public void onActivityResult(int requestCode, int responseCode, Intent data){
        // Every cached platform receives every result, including request codes it did not issue.
        for (SocialPlatform platform : platforms.values()) {
            platform.onActivityResult(requestCode, responseCode, data);
        }
    }

    /**
     * 分享内容
     * @param activity Activity
     * @param platformClass Class<SocialPlatform>
     * @param params Map<String,String> 分享参数
     * @param callback Callback
     */
    public void shareWithMap(Activity activity,Class<? extends SocialPlatform> platformClass,Map<String,String> params,Callback callback){
        if(null== activity|| platformClass ==null || params==null || params.size()<1){
            if(callback!=null){
                callback.onResult(Callback.CODE_FAILURE,activity==null ? "Incomplete parameter":activity.getString(R.string.social_message_params_error),null);
            }
            return;
        }

        SocialPlatform platform=loadPlatform(platformClass,true);
        if(platform==null){
            if(callback!=null){
                callback.onResult(Callback.CODE_FAILURE,activity.getString(R.string.social_message_config_error),null);
            }
            return;
        }

        // The base isShareSupported returns false, so map sharing only proceeds on platforms that
        // override it.
        if(!platform.isShareSupported(params)){
            if(callback!=null){
                callback.onResult(Callback.CODE_FAILURE,activity.getString(R.string.social_message_share_not_support),null);
            }
            return;
        }
        if(callback!=null){
            callback.onResult(1,null,null);
        }
        platform.shareWithMap(activity,params,callback);
    }



    /**
     * 异步分享内容
     * @param activity Activity
     * @param platformClass Class<SocialPlatform>
     * @param filePath 需要分享的资源路径
     * @param param 分享的资源内容
     * @param callback Callback
     */
    public void shareAsync(Activity activity, Class<? extends SocialPlatform> platformClass, String filePath, BaseContent param, Callback callback){
        // param.isValid is checked here and again by the base isShareParamsValid, which a platform
        // may override to also inspect filePath.
        if(null== activity|| platformClass ==null || param==null || !param.isValid()){
            if(callback!=null){
                callback.onResult(Callback.CODE_FAILURE,activity==null ? "Incomplete parameter":activity.getString(R.string.social_message_params_error),null);
            }
            return;
        }

        SocialPlatform platform=loadPlatform(platformClass,true);
        if(platform==null){
            if(callback!=null){
                callback.onResult(Callback.CODE_FAILURE,activity.getString(R.string.social_message_config_error),null);
            }
            return;
        }

        if(!platform.isShareParamsValid(filePath,param)){
            if(callback!=null){
                callback.onResult(Callback.CODE_FAILURE,activity.getString(R.string.social_message_share_not_support),null);
            }
            return;
        }
        if(callback!=null){
            callback.onResult(1,null,null);
        }
        // The base shareAsync converts the content on a background scheduler and calls doShare on
        // the main thread. It resets any share still pending on that platform.
        platform.shareAsync(activity,filePath,param,callback);
    }

    /**
     * 加载对应平台的实例
     * @param platformClass Class
     * @param auto boolean 当没有要创建的平台实例时是否自动创建并添加到缓存集合中
     * @return SocialPlatform
     */
    public final <T extends SocialPlatform> T loadPlatform(Class<? extends T> platformClass,boolean auto){
        if(platformClass==null){
            return null;
        }
        String key=platformClass.getName();
        SocialPlatform platform=platforms.get(key);
        // With auto false, or when the platform is already cached, the cache entry is returned as
        // it is, possibly null.
        if(auto && platform==null){
            Context context= AppContext.getContext();
            Map<String,String> config=configs.get(key);
            if(config==null || config.size()<1){
                return null;
            }
            try {
                // Needs an accessible no-argument constructor. An exception is only logged, and a
                // false initialize caches nothing, so both return null and the next call tries
                // again.
                T temp=platformClass.newInstance();
                if(temp.initialize(context,config)){
                    platform=temp;
                    platforms.put(key,platform);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return (T)platform;
    }

    /**
     * 销毁平台实例
     */
    public void destroyPlatforms(){
        // reset cancels a pending async share and clears the platform's params before the cache is
        // emptied.
        for (SocialPlatform platform : platforms.values()) {
            platform.reset();
        }
        platforms.clear();
    }

}
