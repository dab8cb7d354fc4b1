/*
 * Runs the launch splash: it gates the splash ad behind the privacy and permission step, shows the
 * ad, and then either moves on to the home flow or just closes. onAdStart calls showAd directly or
 * opens the permission dialog, and continueAfterPermission forwards a permission result to
 * onPermissionResult. The ready and pendingNext flags coordinate ad callbacks with pause and
 * resume, so leaving the app while the ad shows defers navigation to onResume. startMain forwards
 * an optional "view_intent" only when it resolves inside this app; otherwise it opens
 * MainViewActivity with the tag and source extras.
 */
package cn.quavatro.xinyu.ui.splash;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import cn.quavatro.core.component.splash.BaseSplashActivity;
import cn.quavatro.social.SocialManager;
import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.dialog.common.PermissionDialogFragment;
import cn.quavatro.xinyu.ui.main.MainViewActivity;

import permission.PermissionResultCallback;

import app.share.sdk.WeiboShare;

import splashad.SplashAd;

import systembar.NavigationBarHeight;

import config.ConfigReader;

import ads.AdListener;
import ads.AdListenerDefaults;
import ads.AdManager;

public class SplashActivity extends BaseSplashActivity implements AdListener {
    /**
     * Set once the ad has been shown; from then on, a pause marks navigation as pending.
     */
    public boolean ready=false;
    /**
     * When true, onResume performs next() and onAdClose skips it, so an ad that closes while the
     * activity is in the background does not navigate twice.
     */
    public boolean pendingNext=false;
    public boolean showHome;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent=getIntent();
        // Defaults to true when there is no intent or no "home" extra, as with startWithIntent;
        // only startSplashWithTag stores an explicit value, and startSplash passes false.
        showHome=intent!= null ?intent.getBooleanExtra("home",true):true;
    }

    @Override
    public void setupSystemBar(NavigationBarHeight navBar) {
        navBar.setup(getWindow());
        // Keeps the display awake while the splash and its ad are on screen, under a light, white
        // navigation bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        navBar.setLightMode(getWindow(), true);
        navBar.setColor(getWindow(), 0xFFFFFFFF);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingNext){
            next();
        }
    }

    @Override
    public void onPause() {
        if (ready){
            pendingNext=true;
        }
        super.onPause();
    }

    @Override
    public boolean onAdTouch(View view, int type) {
        return AdListenerDefaults.handleTouch(this, view, type);
    }

    @Override
    public void onAdStart() {
        if (App.getInstance2().isDebug() && shouldSkip() ) {
            finish();
            return;
        }
        // Users who already agreed go straight to the ad; others must pass the permission dialog
        // first.
        if (App.getInstance2().getLauncher().isPermissionAgreed()){
            showAd();
        }else {
            checkPermissions(true, getRequestPermissions());
        }
    }

    @Override
    public void checkPermissions(boolean moveAd, String[] permissions) {
        PermissionDialogFragment.showPermissionDialog(this,
                new PermissionResultCallback(this, moveAd, permissions));
    }

    @Override
    public void onAdRelease(int type) {
        SplashAd splashAd = this.splashAd;
        if (splashAd!=null)
            splashAd.release();
    }

    @Override
    public int getBottomLogoRes() {
        return R.mipmap.ic_splash_bottom;
    }

    @Override
    public void startMain() {
        Intent source=getIntent();
        try {
            Intent intent = source == null ? null :  source.getParcelableExtra("view_intent");
            if (intent != null) {
                ComponentName target = intent.resolveActivity(getPackageManager());
                // The forwarded intent is dropped unless it resolves to an activity of this
                // package, in which case it is pinned to that exact component.
                if (target == null || !getPackageName().equals(target.getPackageName())) {
                    intent = null;
                } else {
                    intent.setComponent(target);
                    // Clears the read, write, persistable and prefix URI grant flags so the
                    // relaunched intent passes on no URI permissions.
                    intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                }
            }
            if (intent != null) {
                intent.putExtra("scene","splash");
                startActivity(intent);
            } else {
                MainViewActivity.startWithTag(this, source == null ? null :source.getStringExtra("tag"),
                        source == null ? null : source.getStringExtra("source"));
            }
        } catch (Exception e) {
            // Any failure while reading or starting the forwarded intent falls back to the same
            // main-screen launch as the no-intent path.
            MainViewActivity.startWithTag(this, source == null ? null : source.getStringExtra("tag"),
                    source == null ? null : source.getStringExtra("source"));
        }
    }

    @Override
    public void onAdClose(int position) {
        if (!pendingNext){
            next();
        }
    }

    @Override
    public void onAdError(int position, String message) {
        next();
    }

    @Override
    public void onAdTick(int position, long time) {
        SplashAd splashAd = this.splashAd;
        if (splashAd!=null && splashAd.getSkipView()!=null){
            // Countdown in whole seconds by integer division; for example, time 4800 ms shows 4s.
            this.splashAd.getSkipView().setText("马上跳过 ("+time/1000L+"s)");
        }
    }

    @Override
    public void onAdShow(int position, boolean isExpired) {
        ready = true;
        // A non-expired show event proceeds at once; after an expired one, navigation waits for
        // onAdClose or onResume.
        if (!isExpired) {
            next();
        }
    }

    @Override
    public String[] getNecessaryPermissions() {
        return new String[]{Manifest.permission.INTERNET};
    }

    @Override
    public void next() {
        if (showHome){
            super.next();
        }else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        AdManager.getInstance().close("splash");
        super.onDestroy();
    }

    public final void showAd(){
        // The skip view stays hidden while the ad manager decides; its parent is the container
        // handed to showSplashAd.
        splashAd.getSkipView().setVisibility(View.INVISIBLE);
        // The ad path runs only when needsBackupSync is true and showSplashAd accepts; otherwise
        // the base class's onAdStart handles the start.
        if (App.getInstance2().needsBackupSync() && AdManager.getInstance().showSplashAd(this,splashAd.getAdUnitId(),(View) splashAd.getSkipView().getParent(), this)){
            splashAd.getSkipView().setTextSize(12f);
            splashAd.bind(splashContainer,getSplashRes(),getBottomLogoRes(),false);
        }else {
            super.onAdStart();
        }
        // Whichever ad path was taken, this requests the Weibo share platform and starts loading
        // the named remote config groups.
        SocialManager.getPlatform(WeiboShare.class);
        ConfigReader.load("https://config.example/api/rest/"
                , "app_home"
                ,"app_bucket_fickle"
                ,"app_integration"
                ,"app_wenan"
                ,"app_backgroundcate"
                ,"app_maskingcate"
                ,"app_stickercate"
                ,"app_fontsfamily"
                ,"pay_config");
    }

    public final boolean shouldSkip(){
        return  false;
    }

    public static void continueAfterPermission(SplashActivity activity, boolean moveAd, String[] permissions, Boolean allGranted) {
        activity.onPermissionResult(moveAd,permissions, allGranted);
    }

    public final void onPermissionResult(boolean moveAd, String[] permissions, Boolean allGranted) {
        // Denied permissions still initialize the app, but the splash closes without continuing.
        if (!allGranted) {
            App.getInstance2().init();
            finish();
            return;
        }
        // Records privacy acceptance before the base permission check runs.
        App.getInstance2().getLauncher().acceptPrivacy(getApplicationContext());
        super.checkPermissions(moveAd,permissions);
    }

    public static void startSplash(Context context) {
        startSplashWithTag(context, false,null,null);
    }
    public static void startWithIntent(Context context, Intent target) {
        if (context == null) return;
        Intent intent = new Intent(context, SplashActivity.class);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("view_intent", target);
        context.startActivity(intent);
    }
    public static void startSplashWithTag(Context context, boolean showHome,String tag,String source) {
        if (context == null) return;
        Intent intent = new Intent(context, SplashActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("home", showHome);
        // Empty tag or source strings are not stored, so startMain reads null for them.
        if (tag!=null && !tag.isEmpty()) {
            intent.putExtra("tag", tag);
        }
        if (source!=null && !source.isEmpty()) {
            intent.putExtra("source", source);
        }
        context.startActivity(intent);
    }
}
