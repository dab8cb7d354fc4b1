/*
 * Holds a test fragment that shows the activity_main layout and does nothing on init, plus two
 * reusable observer types. SocialAuthCallback receives a result map and forwards its data to the
 * Alipay or WeChat share platform through SocialManager, logging the outcome. LogObserver is an
 * abstract RxJava Observer that logs errors and completion and leaves onNext to subclasses.
 */
package cn.quavatro.xinyu.test;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.core.Observer;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;

import cn.quavatro.core.app.base.BaseFragment;
import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.xinyu.R;

import app.share.sdk.AlipayShare;
import app.share.sdk.WxShare;

import cn.quavatro.social.SocialManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import log.Logger;




import app.observer.ReferenceObserver;

public class TestFragment extends BaseFragment {

    public ImageView imageView;

    public ActivityResultLauncher<String[]> permissionLauncher;


    @Override
    public int getLayoutId() {
        // The layout resource is activity_main, which BaseFragment inflates for this fragment.
        return R.layout.activity_main;
    }

    @Override
    public void initViews(View rootView) {

    }

    @Override
    public boolean initParams(Bundle b, HashMap<String, Serializable> param) {


        return true;
    }

    @Override
    public boolean restoreParams(Bundle b, HashMap<String, Serializable> param) {


        return true;
    }

    @Override
    public void initData() {
    }

    /**
     * Keeps the activity through ReferenceObserver. The callbacks receive the activity as their
     * reference argument and use that instead of any field.
     */
    public static class SocialAuthCallback extends ReferenceObserver<Activity, ResultModel<HashMap<String,String>>>{

        public final String platform;
        public final Activity activity;

        public SocialAuthCallback(Activity reference,String platform) {
            super(reference, false);
            this.platform=platform;
            // The activity is held only by the weak reference, and sharing uses that reference.
            this.activity = null;
        }

        @Override
        public void onReferenceError(@NonNull Activity reference, Throwable e) {
            // Only the throwable's localized message is logged, and nothing is rethrown.
            Logger.warn("onReferenceError",e.getLocalizedMessage());
        }

        @Override
        public void onReferenceNext(@NonNull Activity reference, ResultModel<HashMap<String, String>> t) {
            try {
                // "alipay" picks AlipayShare. Any other string, including null, picks WxShare,
                // since the equals call is made on the literal.
                SocialManager.getPlatform("alipay".equals(platform)?AlipayShare.class:WxShare.class).shareWithMap(reference, t.getData(), new SocialManager.Callback() {
                    @Override
                    public void onResult(int result, String message, Map<String, String> data) {
                        Logger.printEvent("onSocialCallback",result,message,data);
                    }
                });
            } catch (Exception e) {
                // Any exception from platform lookup or sharing is caught and logged here, so it
                // does not reach the observer's error path.
                Logger.printError("onReferenceError",e.getLocalizedMessage());
            }
        }
    }

    /**
     * A subclass only has to implement onNext.
     */
    public abstract static class LogObserver<T> implements Observer<T> {

        /**
         * The Disposable is ignored, so a subscription cannot be cancelled through this class.
         */
        @Override
        public void onSubscribe(@NonNull Disposable d) {

        }

        @Override
        public void onError(@NonNull Throwable e) {
            Logger.printError("onError",e.getLocalizedMessage());
        }

        @Override
        public void onComplete() {
            Logger.print("onComplete");
        }
    }

}
