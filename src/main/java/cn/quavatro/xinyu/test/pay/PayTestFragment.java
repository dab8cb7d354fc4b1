/*
 * Test screen with one centered button that requests a payment order from the server and hands the
 * returned parameters to the WxShare platform from SocialManager, which reports the outcome
 * through onResult. onClick runs the request on the io scheduler and delivers results on the main
 * thread. Its subscription is kept in payDisposables, which onDestroy clears so a pending request
 * no longer calls back into this fragment.
 */
package cn.quavatro.xinyu.test.pay;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.schedulers.Schedulers;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import log.Logger;
import app.api.ApiClient;
import cn.quavatro.core.app.base.BaseFragment;
import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.social.SocialManager;
import cn.quavatro.xinyu.R;
import app.share.sdk.WxShare;
import app.toast.Alerts;
import app.api.ElementApi;
import app.display.DisplayUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: PayTestFragment
 * @Description: 测试支付
 */
public class PayTestFragment extends BaseFragment implements View.OnClickListener, SocialManager.Callback {

    private final CompositeDisposable payDisposables = new CompositeDisposable();

    @Override
    public int getLayoutId() {
        // No layout resource id is used; the view is built in code by createContentView.
        return 0;
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        FrameLayout frameLayout=new FrameLayout(getContext());
        TextView button=new TextView(frameLayout.getContext());
        button.setBackgroundResource(R.drawable.ic_accent_button_background);
        button.setPadding(DisplayUtils.dp2px(16.0F),DisplayUtils.dp2px(5.0F),DisplayUtils.dp2px(16.0F),DisplayUtils.dp2px(5.0F));
        button.setTextColor(Color.WHITE);
        button.setText("微信支付");
        button.setOnClickListener(this);
        // -2 is WRAP_CONTENT for both width and height, so the button keeps its own size inside
        // the centered frame.
        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(-2,-2);
        params.gravity= Gravity.CENTER;
        frameLayout.addView(button,params);
        return frameLayout;
    }

    @Override
    public void initViews(View contentView) {

    }

    public void onSocialStart() {

    }

    public boolean onLoadArguments(Bundle arguments, HashMap<String, Serializable> bundleData) {
        return false;
    }

    @Override
    public boolean onRestoreState(Bundle arguments, HashMap<String, Serializable> savedInstanceStateBundleData) {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Every click starts a new request with the "wechat" channel, the value 6L and the
        // platform's "appkey" parameter.
        ApiClient.create(ElementApi.class).createPayOrder("wechat", 6L,SocialManager.getPlatform(WxShare.class).getParam("appkey"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResultModel<HashMap<String, String>>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                // Kept so that onDestroy can dispose a request that is still running.
                payDisposables.add(d);
            }

            @Override
            public void onNext(@NonNull ResultModel<HashMap<String, String>> bean) {
                Logger.warn("onNext",bean);
                // The response's data map is passed as the platform parameters; passing this
                // fragment as the callback routes the result to onResult.
                SocialManager.getPlatform(WxShare.class).shareWithMap(getActivity(),bean.getData(),PayTestFragment.this);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // Shown on the main thread because of observeOn, with the error text appended to
                // the message.
                Alerts.showError(getActivity(),"获取支付信息失败:"+e.getLocalizedMessage(),null);
            }

            @Override
            public void onComplete() {

            }
        });
    }


    @Override
    public void onDestroy() {
        // Disposes pending subscriptions before the base class tears the fragment down.
        payDisposables.clear();
        super.onDestroy();
    }

    @Override
    public void onResult(int state, String msg, Map<String, String> data) {
        // A state of 2 is shown as success; every other state is shown as a failure together with
        // msg.
        if(state==2){Alerts.showSuccess(getActivity(),"支付成功",null);
        }else {Alerts.showError(getActivity(),"支付失败:"+msg,null);}
    }
}
