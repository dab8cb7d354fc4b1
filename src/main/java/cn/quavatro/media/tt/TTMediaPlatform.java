/*
 * Connects the ad SDK to the app's MediaPlatform interface for splash, feed and reward ads. init
 * starts the SDK on the main thread and registers this object for the start result. Until success
 * or fail arrives, splash and preload requests wait in pendingCallbacks and are then replayed with
 * true or false. Feed ads are fetched three at a time into feedAds through onFeedAdLoad and
 * onError, and showFeedAd rotates through them with feedIndex, fetching again after a set number
 * of shows. Reward ads share one lazily created RewardVideoAd, while each splash request builds
 * its own loader and renders into the given container followed by a countdown.
 */
package cn.quavatro.media.tt;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.quavatro.core.BaseApplication;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import handler.HandlerManager;

import holder.FeedAdHolder;
import holder.GroupFeedAdHolder;
import holder.ImageFeedAdHolder;
import holder.VideoFeedAdHolder;

import reward.RewardVideoAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import annotation.Required;

import ads.MediaListener;
import ads.MediaPlatform;
import ads.RewardListener;
import ads.SplashCountdown;

import callback.ResultCallback;

import log.Logger;

public class TTMediaPlatform extends MediaPlatform implements TTAdNative.FeedAdListener, TTAdSdk.Callback {
    /**
     * Log tag used by the splash callbacks in loadSplashAd2.
     */
    private final String tag="TTMediaPlatform";

    /**
     * Feed loader, created by the first loadFeedAds and reused after that; splash loading creates
     * its own loader on every call.
     */
    private TTAdNative adNative;
    /**
     * Holds the latest non-empty feed batch; onFeedAdLoad replaces it as a whole, and release and
     * destroyAd("feed") empty it.
     */
    private final List<TTFeedAd> feedAds=new ArrayList<>();

    /**
     * Callbacks waiting for the SDK start result; the list is created on first use and set back to
     * null once success or fail has run it.
     */
    private List<ResultCallback<Boolean>> pendingCallbacks;

    @Override
    public int getPlatform() {
        return 1;
    }

    /**
     * 确保SDK已初始化完毕 再执行广告启动!
     * */
    private void showSplash(Activity context, Map params, ViewGroup viewGroup, View backView, MediaListener listener, Boolean isInit){
        // isInit is false when fail replays the queue, so no splash is requested and the listener
        // gets code -1 instead.
        if(!isInit){
            if(listener!=null)listener.onAdError(-1,"SDK 初始化失败!");
            return;
        }
        loadSplashAd2(context,params,viewGroup,backView,listener);
    }

    /**
     * 加载广告
     * */
    private void loadAd(String type, Context from, Map params, Boolean isInit){
        // Runs from the pending queue or directly; unknown types are ignored, and nothing is
        // loaded when start failed.
        if(!isInit)return;
        if("feed".equals(type)){
            loadFeedAds(from,params);
        }else if("reward".equals(type)){
            loadRewardAd(from,params,true);
        }
    }

    @Override
    public boolean isAdReady(String type) {
        if("feed".equals(type)){
            // Feed counts as ready as soon as any batch is held; reward readiness is left to
            // RewardVideoAd.
            return feedAds.size()>0;
        }else if("reward".equals(type)){
            return rewardAd==null ? false : rewardAd.isReady();
        }
        return false;
    }

    /**
     * True from the feed request until onFeedAdLoad or onError; while it is set, showFeedAd
     * refuses to show.
     */
    private boolean feedLoading=false;
    /**
     * Counts shows from the current batch; it drives both the rotation and the refetch below.
     */
    private int feedIndex=0;

    /**
     * 展示信息流广告
     * */
    @Override
    public boolean showFeedAd(Context activity, Map<String, String> params, ViewGroup container, Map<String, Integer> layout, MediaListener listener){
        // 1. 判断是否广告可用
        if(feedLoading)return false;
        if(layout==null || layout.size()<1)return false;
        if(params==null)return false;
        if(!TTAdSdk.isSdkReady())return false;
        String codeId=params.get("id");
        if(TextUtils.isEmpty(codeId))return false;
        // With no batch yet, a fetch is started and this call reports false; a later call can show
        // once onFeedAdLoad has filled the list.
        if(feedAds.size()<1){
            loadFeedAds(activity,params);
            return false;
        }
        // 3. 加载数据
        int size = this.feedAds.size();
        // The modulo keeps the index inside the batch even if feedIndex has grown past its size,
        // e.g. size 1 with feedIndex 2 gives index 0.
        TTNativeAd ad=this.feedAds.get(feedIndex%size);
        if(ad==null)return false;
        // 2. 构建View 并显示在指定位置
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        FeedAdHolder holder;
        // The holder and its layout key ("image", "group" or "video") follow the ad's image mode;
        // any other mode is logged and nothing is shown.
        if(ad.getImageMode() == 2
                || ad.getImageMode() == 3
                || ad.getImageMode() == 16 ){

            holder=new ImageFeedAdHolder(
                    inflater,
                    layout.get("image"),
                    container,
                    listener
            );

        }else if(ad.getImageMode() == 4){

            holder=new GroupFeedAdHolder(
                    inflater,
                    layout.get("group"),
                    container,
                    listener
            );

        }else if(ad.getImageMode() == 5){

            holder=new VideoFeedAdHolder(
                    inflater,
                    layout.get("video"),
                    container,
                    listener
            );

        }else{
            Logger.debug("loadFeedMedia 未知的类型:"+ad.getImageMode());
            return false;
        }
        // Earlier content is removed so the container holds only this ad.
        container.removeAllViews();
        container.addView(holder.view);
        holder.bindData(activity,ad);
        // Interaction binding is done only for an Activity; with any other Context the data is
        // shown without it.
        if(activity instanceof Activity){
            holder.bindInteraction(activity,ad);
        }
        // 2. 轮流展示已加载的广告 展示次数达到上限后重新加载
        feedIndex++;
        // A batch of 3 is reset and refetched after three shows, a single ad is shown three times,
        // and a batch of 5 shows all five once. The old batch stays in feedAds until the new one
        // arrives, but feedLoading blocks showing in the meantime.
        if(feedIndex>=Math.max(3,size)){
            feedIndex=0;
            loadFeedAds(activity,params);
        }
        return true;
    }

    private RewardVideoAd rewardAd;
    @Override
    public boolean showRewardAd(Activity activity, Map<String, String> params,boolean server,  RewardListener listener){
        if(params==null)return false;
        if(!TTAdSdk.isSdkReady())return false;
        String codeId=params.get("id");
        if(TextUtils.isEmpty(codeId))return false;
        // One RewardVideoAd is kept across calls; once created, it keeps its code id even if later
        // params carry a different one.
        if(rewardAd==null){
            rewardAd=new RewardVideoAd(codeId);
        }
        rewardAd.setListener(listener).show(activity,server);
        return true;
    }

    /**
     * 展示开屏广告 SDK未就绪时 等待初始化完成后再加载
     * */
    @Override
    public boolean showSplashAd(Activity activity, Map<String, String> params, ViewGroup container, View hideView, MediaListener listener){
        // With the SDK not yet started, the request is queued and true is returned at once; the
        // real outcome reaches the listener after success or fail.
        if(!TTAdSdk.isSdkReady()){
            if(this.pendingCallbacks==null)pendingCallbacks=new ArrayList<>();
            this.pendingCallbacks.add(isInit -> showSplash(activity,params,container,hideView,listener,isInit));
            return true;
        }
        return loadSplashAd2(activity,params,container,hideView,listener);
    }

    /**
     * 释放所有加载数据!
     * */
    @Override
    public void release() {
        // Drops the feed batch and destroys the reward ad; adNative and any pending callbacks are
        // kept.
        this.feedAds.clear();
        if(rewardAd!=null)rewardAd.destroy();
        rewardAd=null;
    }

    /**
     * 确保只有主线程去加载内容
     * */
    @Override
    public boolean init(Context context, Map<String, String> params) {
        // Returns true right away; whether the SDK actually started is only known later through
        // success or fail.
        if(Looper.myLooper() == Looper.getMainLooper()){
            this.initSdk(context,params);
        }else{
            HandlerManager.getInstance().getMainHandler().post(()-> initOnMainThread(context,params));
        }
        return true;
    }

    private void initOnMainThread(Context context, Map params){
        this.initSdk(context,params);
    }

    @Override
    public void success() {
        // Every queued callback gets true, then the list is emptied and dropped, so later requests
        // either run at once or start a new queue.
        if(this.pendingCallbacks!=null && this.pendingCallbacks.size()>0){
            for(ResultCallback<Boolean> callback:this.pendingCallbacks){
                if(callback!=null){
                    callback.onResult(true);
                }
            }
            this.pendingCallbacks.clear();
        }
        this.pendingCallbacks=null;
    }

    @Override
    public void fail(int i, String s) {
        // Every queued callback gets false, so waiting splash requests report -1 and waiting
        // preloads do nothing.
        if(this.pendingCallbacks!=null && this.pendingCallbacks.size()>0){
            for(ResultCallback<Boolean> callback:this.pendingCallbacks){
                if(callback!=null){
                    callback.onResult(false);
                }
            }
            this.pendingCallbacks.clear();
        }
        this.pendingCallbacks=null;
    }

    /**
     * 一些加载数据的方法
     * */
    @Override
    public void preload(Context from, String type,Map<String, String> params) {
        // The load is deferred through runWhenSdkReady, so preload can be called before init has
        // finished.
        runWhenSdkReady(isInit -> loadAd(type,from,params,isInit));
    }

    public void runWhenSdkReady(@Required ResultCallback<Boolean> callback){
        // While the SDK is not ready the callback is queued and later runs with the start result;
        // otherwise it runs at once with true.
        if(!TTAdSdk.isSdkReady()){
            if(pendingCallbacks==null)pendingCallbacks=new ArrayList<>();
            pendingCallbacks.add(callback);
        }else{
            callback.onResult(true);
        }
    }

    @Override
    public boolean isConfigValid(String type, Map<String, String> params){
        // Each supported type needs only a non-empty "id"; any other type is invalid.
        if(params==null)return false;
        if("splash".equals(type)){
            return !TextUtils.isEmpty(params.get("id"));
        }else if("feed".equals(type)){
            return !TextUtils.isEmpty(params.get("id"));
        }else if("reward".equals(type)){
            return !TextUtils.isEmpty(params.get("id"));
        }
        return false;
    }

    @Override
    public void destroyAd(String type) {
        // Lets one ad kind be freed on its own; release does both.
        if("reward".equals(type)){
            if(rewardAd!=null)rewardAd.destroy();
            rewardAd=null;
        }else if("feed".equals(type)){
            this.feedAds.clear();
        }
    }

    public void initSdk(Context activity, Map<String, String> params){
        // The app name shown by the SDK comes from the app's string resources.
        String name=activity.getResources().getString(R.string.app_name);
        TTAdConfig initConfig=new TTAdConfig.Builder()
                .appId(this.getAppId())
                .useTextureView(true)
                .appName(name)
                .titleBarTheme(1)
                .allowShowNotify(true)
                .debug(BaseApplication.getInstance().isDebug())
                .directDownloadNetworkType(4, 5, 3, 6)
                .supportMultiProcess(false)
                .build();

        // init must come before start; start(this) makes this object receive success or fail,
        // which drain the pending queue.
        TTAdSdk.init(activity.getApplicationContext(),initConfig);
        TTAdSdk.start(this);
    }

    @Override
    public void onError(int i, String s) {
        // Clearing the flag lets a later showFeedAd try again, which starts a new fetch if no
        // batch is held.
        this.feedLoading=false;
        Logger.debug("穿山甲广告加载失败 onError",i,s);
    }

    @Override
    public void onFeedAdLoad(List<TTFeedAd> list) {
        this.feedLoading=false;
        // A null or empty result leaves the previous batch in place.
        if(list==null || list.size()<=0)return;
        Logger.debug("穿山甲广告加载 onFeedAdLoad",list.size(),list);
        // feedIndex is not reset here, so rotation carries on modulo the new batch size.
        this.feedAds.clear();
        this.feedAds.addAll(list);
    }

    private DisplayMetrics getDisplayMetrics(Context activity){
        Display display = ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        // From API 17 real metrics are used, which include system decorations, so sizes follow the
        // full physical screen.
        if (Build.VERSION.SDK_INT >= 17) {
            display.getRealMetrics(outMetrics);
        } else {
            display.getMetrics(outMetrics);
        }
        return outMetrics;
    }

    private void loadFeedAds(Context activity,Map<String, String> params){
        if(params==null)return;
        if(!TTAdSdk.isSdkReady())return;
        String codeId=params.get("id");
        if(TextUtils.isEmpty(codeId))return;
        if(adNative==null){
            adNative=TTAdSdk.getAdManager().createAdNative(activity.getApplicationContext());
        }
        // 1. 获取屏幕宽度 来做广告大小的设置!
        DisplayMetrics display = getDisplayMetrics(activity);
        float density=display.density;
        if(density<=0)density=1;
        // 1. 根据显示宽度 计算出实际的宽度! 按16:9计算出对应的高度(此尺寸是包含外边距的实际值)!
        int accepted_width =(int)((Math.min(display.widthPixels,display.heightPixels))-(26 * density + 0.5f));
        float accepted_height=accepted_width / 1.777f;
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(activity instanceof Activity)
                .setImageAcceptedSize(accepted_width, (int)accepted_height)
                .setExpressViewAcceptedSize(accepted_width/density+0.5f, accepted_height/density+0.5f)
                .setAdLoadType(TTAdLoadType.LOAD)
                .setAdCount(3)
                .build();
        // Set before the request so that showFeedAd cannot start a second fetch; if the call
        // throws, no callback will arrive to clear it, so the catch clears it.
        this.feedLoading=true;
        try{
            adNative.loadFeedAd(slot,TTMediaPlatform.this);
        }catch (Exception ignored){
            this.feedLoading=false;
        }
    }

    private boolean loadRewardAd(Context context,Map<String, String> params,boolean server){
        if(params==null)return false;
        if(!TTAdSdk.isSdkReady())return false;
        String codeId=params.get("id");
        if(TextUtils.isEmpty(codeId))return false;
        if(rewardAd==null){
            rewardAd=new RewardVideoAd(codeId);
        }
        // Loads only; showing happens later through showRewardAd with the same RewardVideoAd.
        rewardAd.load(context,server);
        return true;
    }

    /**
     * 加载开屏广告 渲染成功后展示在指定容器中
     */
    public boolean loadSplashAd2(Activity activity,final Map<String, String> params, ViewGroup container, View hideView, final MediaListener listener){
        if(params==null)return false;
        if(!TTAdSdk.isSdkReady())return false;
        String codeId=params.get("id");
        if(TextUtils.isEmpty(codeId))return false;
        if(container==null)return false;
        // 1. 记录开始时间
        long startTime=System.currentTimeMillis();
        // 2. 获取屏幕宽度 来做广告大小的设置!
        DisplayMetrics display = getDisplayMetrics(activity);
        int sw=display.widthPixels;
        int sh=display.heightPixels;
        // A quarter of the width is taken off the height, e.g. 1080x2340 becomes 1080x2070 px, or
        // 360.5 x 690.5 dp at density 3.
        int by=(int)(sw/4f);
        sh=sh-by;
        float density=display.density;
        if(density<=0)density=1;
        //3. 根据渲染样式 设置广告位样式信息
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(codeId) //广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(sw, sh)
                .setExpressViewAcceptedSize(sw/density+0.5f, sh/density+0.5f) //期望传入的广告view的宽、高
                .setAdLoadType(TTAdLoadType.LOAD)
                .build();
        // A new loader is made for each splash, and the trailing 3000 is passed to loadSplashAd as
        // the load timeout in milliseconds.
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(activity.getApplicationContext());
        ttAdNative.loadSplashAd(slot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadSuccess(CSJSplashAd ad) {
                // Load success only logs; the ad is shown once it has rendered.
                Logger.debug(tag,"onSplashLoadSuccess");
            }

            @Override
            public void onSplashLoadFail(CSJAdError error) {
                Logger.debug(tag,"onSplashLoadFail",error.getCode(),error.getMsg());
                // Load and render failures both reach the listener as code 1, with the SDK message
                // and code joined in the text.
                if(listener!=null)listener.onAdError(1,error.getMsg()+"  code:"+error.getCode());
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
                Logger.debug(tag,"onSplashRenderFail",error.getCode(),error.getMsg());
                if(listener!=null)listener.onAdError(1,error.getMsg()+"  code:"+error.getCode());
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd ad) {
                Logger.debug(tag,"onSplashRenderSuccess");
                // A null ad counts as an error so that the code below never dereferences it.
                if(ad==null){
                    if(listener!=null)listener.onAdError(1,"内容获取不能为空");
                    return;
                }
                ad.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                    @Override
                    public void onSplashAdShow(CSJSplashAd ad) {

                    }

                    @Override
                    public void onSplashAdClick(CSJSplashAd ad) {
                        // The second argument is true unless the ad's interaction type is 4.
                        if(listener!=null)listener.onAdClick(1,ad.getInteractionType()!=4);
                    }

                    @Override
                    public void onSplashAdClose(CSJSplashAd ad, int type) {
                        if(listener!=null)listener.onAdClose(1);
                    }
                });
                // The container is cleared so the splash view is its only child.
                container.removeAllViews();
                ad.showSplashView(container);
                // The SDK's skip button is hidden, and a SplashCountdown is started at the end of
                // this method.
                ad.hideSkipButton();
                if(listener!=null)listener.onAdShow(1);
                long showTime=0;
                // 默认最长5秒 可通过 max 参数配置
                int max=5;
                try {
                    if(params.containsKey("max")){
                        // A missing or unparsable "max" keeps the default of 5.
                        max=Integer.parseInt((String)params.get("max"));
                    }
                }catch (Exception ignored){}
                // 剩余时间 = 8秒 - 已耗时
                long currTime=System.currentTimeMillis();
                showTime=8000L - (currTime - startTime);
                // 倒计时时长 至少3秒 且不超过 max 秒 每秒回调一次
                showTime=Math.min(Math.max(showTime/1000,3),max);
                // The duration is passed in milliseconds with a 1000 ms step, along with platform
                // id 1 and the caller's listener.
                new SplashCountdown(1,listener,showTime * 1000,1000L).start();
            }
        },3000);
        return true;
    }
}
