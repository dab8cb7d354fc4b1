package cn.quavatro.social;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.resources.AppContext;

import app.content.BaseContent;

import mapper.MapFunction;
import app.share.MessageBuilder;

import app.observer.BaseObserver;

import java.util.HashMap;
import java.util.Map;

import log.Logger;



/**
 * 对应社交平台的基础抽象
 * @param <T> 分享内容转换后的类型
 */
public abstract class SocialPlatform<T> {

    /**
     * 当前配置的业务信息
     */
    public final Map<String,String> params =new HashMap<>();

    /**
     * Observer of the share in progress. shareAsync replaces it, and it is set back to null once
     * that share ends.
     */
    public BaseObserver subscriber;

    /**
     *有分享内容时判断是否能分享
     * @param filePath String 文件路径，可能为空
     * @param param BaseContent  分享的内容
     * @return boolean
     */
    public boolean isShareParamsValid(String filePath,BaseContent param){
        // The default ignores filePath, and param must not be null.
        return param.isValid();
    }

    /**
     * 初始化
     * @param context  Context
     * @param config Map
     * @return boolean
     */
    public abstract boolean onInit(Context context, Map<String,String> config);


    /**
     * 登录事件处理
     * @param activity Activity 当前
     * @param callback Callback 回调
     */
    public abstract void login(Activity activity,SocialManager.Callback callback);

    /**
     * 退出登录状态
     * @param context Context 上下文
     */
    public abstract void logout(Context context);


    /**
     * 是否支持登录
     * @return boolean
     */
    public boolean isLoginSupported(){
        return true;
    }


    /**
     * 分享内容
     * @param activity Activity 当前
     * @param callback Callback 回调
     */
    public abstract  void shareWithMap(Activity activity, Map<String,String> params, SocialManager.Callback callback);


    /**
     * 异步分享内容
     * @param activity Activity
     * @param filePath String 文件路径
     * @param content 分享时的内容 BaseContent
     * @param callback Callback
     */
    public void shareAsync(final Activity activity, final String filePath, final BaseContent content, final SocialManager.Callback callback){
        // An observer left from an earlier share is reset before it is replaced.
        if(subscriber!=null){
            subscriber.reset();
        }
        subscriber=new BaseObserver<T>() {
            @Override
            public void onNext(@NonNull T result) {
                super.onNext(result);
                // An exception from doShare is caught here and reported as code -1 with the
                // share-parameter error text, so it never reaches onError.
                try{
                    doShare(activity,filePath,result,callback);
                }catch (Exception e){
                    Logger.error("分享内容失败",e.getLocalizedMessage(),e);
                    if(callback!=null){
                        callback.onResult(SocialManager.Callback.CODE_FAILURE,AppContext.getContext().getString(R.string.social_message_share_param_error),null);
                    }
                }
                // The field is cleared after both success and error, so a finished share leaves no
                // observer behind.
                setSubscriber(SocialPlatform.this,null);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
                if(callback!=null){
                    callback.onResult(SocialManager.Callback.CODE_FAILURE,AppContext.getContext().getString(R.string.social_message_share_param_error),null);
                }
                setSubscriber(SocialPlatform.this,null);
                Logger.error("分享内容任务失败",e.getLocalizedMessage(),e);
            }
        };
        // Mapping with the converter from createMapper runs on the scheduler given to subscribeOn.
        // onNext, and so doShare, run on the one given to observeOn.
        Observable.just(content)
                .subscribeOn(Schedulers.single()).map(new MapFunction<>(createMapper(filePath))).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }



    /**
     * 对象设置
     * @param platform SocialPlatform
     * @param subscriber BaseObserver
     * @return BaseObserver
     */
    public static BaseObserver setSubscriber(SocialPlatform platform, BaseObserver subscriber){
        platform.subscriber=subscriber;
        return subscriber;
    }

    /**
     * 创建内容转换器
     * @param filePath String
     * @return MessageBuilder<T>
     */
    public abstract MessageBuilder<T> createMapper(String filePath);

    /**
     * 实际发送
     * @param activity Activity 当前
     * @param filePath String 文件路径，可能为空
     * @param result T Object 分享的内容类型
     * @param callback Callback 回调
     */
    public abstract  void doShare(Activity activity,String filePath, T result, SocialManager.Callback callback);

    /**
     * 回调数据
     */
    public abstract void onActivityResult(int requestCode, int responseCode, Intent data);

    /**
     * 是否支持分享
     * @param params Map
     * @return boolean
     */
    public boolean isShareSupported(Map<String, String> params){
        // Map-based sharing is off unless a subclass overrides this.
        return false;
    }

    /**
     * 带初始值的实例化方法
     * @param context 上下文
     * @param params Map<String,String> 初始值
     * @return boolean 结果是否成功
     */
    public boolean initialize(Context context,Map<String,String> params){
        // Given params are merged into this.params, but onInit receives the raw map, which may be
        // null.
        if(params!=null){
            this.params.putAll(params);
        }
        return onInit(context,params);
    }

    /**
     * 获取参数值
     * @param key String
     * @return String
     */
    public String getParam(String key){
        return params.get(key);
    }

    /**
     * 重置对象
     */
    public void reset(){
        if(subscriber!=null){
            subscriber.reset();
        }
        subscriber=null;
        // reset also drops the stored params, so the instance needs initialize again before use.
        params.clear();
    }

}
