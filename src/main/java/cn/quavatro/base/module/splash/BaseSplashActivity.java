/*
 * Runs a splash screen. It lays out the splash view and hands the views to a SplashViewHolder. In
 * onInitPermissionData it shows either a randomly picked cached promotion or the subclass's local
 * images. The holder calls next() when its delay, countdown or skip button fires, and next() opens
 * the subclass's main activity and finishes this one. Lifecycle callbacks are forwarded to the
 * holder, so a promotion click can resume into the main activity and the countdown is cancelled on
 * destroy.
 */
package cn.quavatro.base.module.splash;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import cn.quavatro.base.R;
import cn.quavatro.base.core.ui.activity.BaseActivity;
import cn.quavatro.base.module.splash.bean.SplashInfoBean;
import cn.quavatro.base.module.splash.holder.SplashViewHolder;
import cn.quavatro.base.utills.StatusBarUtil;

/**
 * 启动页入口类
 */
public abstract class BaseSplashActivity extends BaseActivity implements SplashViewHolder.SplashViewListener {

    protected SplashViewHolder mSplashViewHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Lollipop and later the status bar is made translucent; older versions fall back to a
        // full-screen window instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setTranslucentStatus(this);
        } else {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.lib_splash_view);
        // The holder looks up its views in its constructor, so it must be created after
        // setContentView.
        this.mSplashViewHolder = new SplashViewHolder(this, this);
    }

    @Override
    protected void onInitPermissionData() {
        loadSplashContent();
    }

    public void loadSplashContent() {
        int content = getContentResId();
        int bottom = getBottomResId();
        SplashInfoBean info = new SplashManage().getSplashInfo();
        if (info != null && info.isValid()) {
            mSplashViewHolder.showSplash(mCtx, info, content, bottom);
        } else {
            mSplashViewHolder.showIndex(mCtx, content, bottom);
        }
        // The refresh starts after the cached entry has been read, so a newly fetched list only
        // takes effect on a later launch.
        SplashManage.init();
    }

    /**
     * 内容图片
     */
    public int getContentResId() {
        // Zero means no local content image, because the holder only loads resource ids above
        // zero.
        return 0;
    }

    /**
     * 底部图片
     */
    public abstract int getBottomResId();

    /**
     * 主入口
     */
    public abstract Class getMainActivityClass();

    protected void onResume() {
        mSplashViewHolder.onResume();
        super.onResume();
    }

    protected void onPause() {
        mSplashViewHolder.onPause();
        super.onPause();
    }

    @Override
    public void next() {
        // Guards against a second call, such as the countdown ending and the skip button both
        // firing, which would otherwise start the main activity twice.
        if (isFinishing()) {
            return;
        }
        Intent intent = new Intent(this, this.getMainActivityClass());
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    protected void onDestroy() {
        mSplashViewHolder.exit();
        super.onDestroy();
    }
}
