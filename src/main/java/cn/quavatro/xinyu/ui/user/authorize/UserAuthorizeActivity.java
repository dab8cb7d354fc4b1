/*
 * Runs a login screen where the user must accept the user and privacy agreements before signing in
 * through QQ or WeChat. Callers go through checkLogin or startLogin. These either report an
 * existing login at once, or park a LoginCallback in a static field and open this activity. A
 * platform button leads to SocialManager, whose onResult hands the returned token map to
 * AccountManager. onLoginResult then may wait for MemberManager's user detail before it invokes
 * the parked callback and finishes. The static callback is cleared on back, on finish and on
 * destroy.
 */
package cn.quavatro.xinyu.ui.user.authorize;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import membership.MemberManager;

import app.font2.FontManager;
import app.menu.ViewSwitcher;
import app.page.StatePageView;
import app.share.sdk.QqShare;
import app.share.sdk.WxShare;
import app.toast.Alerts;

import cn.quavatro.core.app.base.BaseActivity;
import cn.quavatro.core.bean.user.UserToken;
import cn.quavatro.social.SocialManager;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.user.UserDetailBean;
import cn.quavatro.xinyu.module.widget.span.UrlClickableSpan;
import cn.quavatro.xinyu.ui.dialog.member.LoginAgreementDialogFragment;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import app.resources.AppContext;

import app.manager.ServiceLocator;

import resource.ClickGuard;

import app.launcher.ActivityLauncher;

import app.util.Consumer;

import text.SpanBuilder;

import app.account.AccountManager;

public class UserAuthorizeActivity extends BaseActivity implements View.OnClickListener, SocialManager.Callback, AccountManager.LoginListener {
    /**
     * Agreement line holding the checkbox glyph and both agreement links; tapping it outside the
     * links toggles the agreed state.
     */
    public TextView copyright;
    public boolean agreed;

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_authorize;
    }

    @Override
    public boolean interceptPrepare(Bundle args, HashMap<String, Serializable> share) {
        return false;
    }

    @Override
    public void onPrepare() {
        FontManager.getInstance().setTypeface(copyright, "common");
        this.copyright.setMovementMethod(LinkMovementMethod.getInstance());
        this.copyright.setHighlightColor(getResources().getColor(android.R.color.transparent));
        this.copyright.setText(buildAgreementText(false));
        this.copyright.setOnClickListener(this);
    }

    /**
     * Shared by every instance and holds the caller's callback from startLogin until a successful
     * login. Being static it outlives the activity, which is why onBackPressed, finish and
     * onDestroy null it.
     */
    public static LoginCallback loginCallback;

    public static void setLoginCallback(LoginCallback callback) {
        loginCallback = callback;
    }

    public static LoginCallback getLoginCallback() {
        return loginCallback;
    }

    public static boolean checkLogin(Context context, LoginCallback callback) {
        return checkLogin(context, false, callback);
    }

    /**
     * When already logged in, calls the callback synchronously with the current token and returns
     * true. Otherwise opens the login screen, which is skipped for a null context, and returns
     * false; the callback then fires later or not at all.
     */
    public static boolean checkLogin(Context context, boolean loadUserInfo, LoginCallback callback) {
        if (AccountManager.getInstance().isLogin()) {
            if (null != callback) {
                callback.onLoggedIn(AccountManager.getInstance().getUserToken());
            }
            return true;
        } else {
            if (null != context) {
                startLogin(context, loadUserInfo, callback);
            }
        }
        return false;
    }

    public static void startLogin(Context context, LoginCallback callback) {
        startLogin(context, false, callback);
    }

    /**
     * A later call overwrites any callback still parked by an earlier one. The load_info extra is
     * set to true here whatever loadUserInfo holds, so onLoginResult takes the user-detail path
     * for screens opened through this method.
     */
    public static void startLogin(Context context, boolean loadUserInfo, LoginCallback callback) {
        if (null == context) {
            return;
        }
        UserAuthorizeActivity.loginCallback = callback;
        Intent intent = new Intent(context, UserAuthorizeActivity.class);
        intent.putExtra("load_info", true);
        // Starting an activity from a non-Activity context such as the application requires
        // FLAG_ACTIVITY_NEW_TASK. The fade transition can only be overridden when the context is
        // an Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    public ViewSwitcher statusLayout;

    @Override
    public void initViews() {
        this.agreed = false;
        findViewById(R.id.close).setOnClickListener(this);
        this.statusLayout = findViewById(R.id.statusLayout);
        this.copyright = findViewById(R.id.copyright);
        TextView wxLogin = findViewById(R.id.wx_login);
        FontManager.getInstance().setTypeface(wxLogin, "common");
        wxLogin.setText(new SpanBuilder(getResources().getString(R.string.icon_common_weixin), new RelativeSizeSpan(1.2f))
                .append(" 微信一键登陆"));
        wxLogin.setOnClickListener(this);
        TextView qqLogin = findViewById(R.id.qq_login);
        FontManager.getInstance().setTypeface(qqLogin, "common");
        qqLogin.setText(new SpanBuilder(getResources().getString(R.string.icon_common_qq), new RelativeSizeSpan(1.2f))
                .append("  QQ一键登陆"));
        qqLogin.setOnClickListener(this);
        // Registers the overlay pages that switchTo selects by key; the code below only ever shows
        // loading and drops back with select("").
        this.statusLayout.addPage("loading", StatePageView.createState("loading", 0));
        this.statusLayout.addPage("empty", StatePageView.createState("empty", 0));
        this.statusLayout.addPage("error", StatePageView.createState("error", 0));
    }

    @Override
    public String[] getPermissions() {
        // Below Android Q the phone-state permission is listed only when it is already granted. On
        // Q and above, or when it is not granted, the method returns null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                return new String[]{Manifest.permission.READ_PHONE_STATE};
            }
        }
        return null;
    }

    @Override
    public void onResult(int code, String msg, Map<String, String> token) {
        // Result from SocialManager. -1 leaves the loading page and shows an authorization
        // failure, and 2 proceeds with the token map. Any other code leaves the current page as it
        // is.
        if (code == -1) {
            statusLayout.select("");
            Alerts.showError(this, "授权失败:" + msg, null);
        } else if (code == 2) {
            // commit writes both flags synchronously, so they are already false before the account
            // login below starts.
            AppContext.getContext().getSharedPreferences("app_task_info", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("async_user_info", false)
                    .putBoolean("skip_favor_check", false)
                    .commit();
            Bundle bundle = new Bundle();
            bundle.putString("text", "正在登陆中...");
            statusLayout.switchTo("loading", bundle);
            // Passing this as listener routes the outcome to onLoginResult, and the loading page
            // stays up meanwhile.
            AccountManager.getInstance().loginWithMap(token, this);
        }
    }

    /**
     * Sets agreed as a side effect, so rebuilding the text is also how the ticked state changes.
     * The glyph takes the accent colour when ticked and the hint colour otherwise, and two
     * clickable links to the agreement pages follow it.
     */
    public final SpanBuilder buildAgreementText(boolean checked) {
        this.agreed = checked;
        SpanBuilder spanBuilder = new SpanBuilder();
        if (checked) {
            spanBuilder.appendStyled(getString(R.string.icon_common_xuanze),
                    new ForegroundColorSpan(ContextCompat.getColor(currentActivity, R.color.colorAccent)));
        } else {
            spanBuilder.appendStyled(getString(R.string.icon_common_unxuanze),
                    new ForegroundColorSpan(ContextCompat.getColor(currentActivity, R.color.colorHint)));

        }
        spanBuilder.append("  请阅读并同意");
        spanBuilder.appendLink("《用户协议》", new UrlClickableSpan("https://static.example/app/view/user_agreement.html",
                        getString(R.string.string_user_agreement))
                , new ForegroundColorSpan(ContextCompat.getColor(currentActivity, R.color.colorAccent)));
        spanBuilder.append(" 及 ");
        spanBuilder.appendLink("《隐私协议》", new UrlClickableSpan("https://static.example/app/view/privacy.html?v=1737621591",
                        getString(R.string.string_privacy_agreement))
                , new ForegroundColorSpan(ContextCompat.getColor(currentActivity, R.color.colorAccent)));
        return spanBuilder;
    }

    /**
     * Result of the agreement dialog. True ticks the box and retries the login, which now passes
     * the agreed check, and false only warns and shakes the line.
     */
    public final void onAgreementChecked(int viewId, Boolean result) {
        if (result) {
            copyright.setText(buildAgreementText(true));
            startPlatformLogin(viewId);
        } else {
            Alerts.toast("请勾选并同意下方用户及隐私协议");
            shakeView(copyright);
        }
    }

    /**
     * Without consent, builds whose UMENG_CHANNEL manifest metadata is xiaomi or baidu only warn.
     * Other builds offer the agreement dialog, and they warn if showWithCallback returns false. In
     * both cases the login waits for a later tap or for the dialog result.
     */
    public final void startPlatformLogin(int viewId) {
        if (!agreed) {
            String channel = ActivityLauncher.getMetaData(this, "UMENG_CHANNEL");
            if ("xiaomi".equals(channel) || "baidu".equals(channel)) {
                Alerts.toast("请勾选并同意下方用户及隐私协议");
                shakeView(copyright);
                return;
            }
            LoginAgreementDialogFragment dialog = new LoginAgreementDialogFragment();
            if (!dialog.showWithCallback(getSupportFragmentManager(), new Consumer() {
                @Override
                public void accept(Object o) {
                    onAgreementChecked(viewId, (Boolean) o);
                }
            })) {
                Alerts.toast("请勾选并同意下方用户及隐私协议");
                shakeView(copyright);
            }
            return;
        }
        // With consent, shows a loading page and hands this activity to SocialManager as both host
        // and callback, so the outcome arrives in onResult; ids other than the two buttons do
        // nothing.
        switch (viewId) {
            case R.id.qq_login:
                statusLayout.switchTo("loading", StatePageView.buildArgs("启动QQ授权中...", 0));
                SocialManager.getInstance().login(UserAuthorizeActivity.this, QqShare.class, UserAuthorizeActivity.this);
                break;
            case R.id.wx_login:
                statusLayout.switchTo("loading", StatePageView.buildArgs("启动微信授权中...", 0));
                SocialManager.getInstance().login(UserAuthorizeActivity.this, WxShare.class, UserAuthorizeActivity.this);
                break;
            default:
        }
    }

    @Override
    public boolean interceptBack(Bundle args, HashMap<String, Serializable> share) {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Dropped before leaving so a cancelled login does not report to the caller.
        loginCallback = null;
        super.onBackPressed();
    }

    public final void shakeView(View view) {
        if (null == view) {
            return;
        }
        // Shifts the view by 3 px right and down. CycleInterpolator(10) swings it through 10
        // cycles in 800 ms, which is about 80 ms per wobble.
        Animation animation = new TranslateAnimation(0, 3, 0, 3);
        animation.setInterpolator(new CycleInterpolator(10));
        animation.setDuration(800);
        view.startAnimation(animation);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.copyright
                && ServiceLocator.get(ClickGuard.class).isBlocked()) {
            return;
        }
        switch (v.getId()) {
            case R.id.close:
                onBackPressed();
                break;
            case R.id.qq_login:
            case R.id.wx_login:
                startPlatformLogin(v.getId());
                break;
            case R.id.copyright:
                this.copyright.setText(buildAgreementText(!agreed));
            default:
        }
    }

    @Override
    public void onDestroy() {
        // Clears the parked callback and has SocialManager release what it holds, before the base
        // class tears down.
        loginCallback = null;
        SocialManager.release();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Returning from the QQ or WeChat app resumes this screen, so the loading overlay is
        // dropped here; a later onResult with code 2 raises it again for the account login.
        super.onResume();
        if (null != this.statusLayout) {
            this.statusLayout.select("");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to SocialManager, since platform SDKs can deliver their login outcome
        // through this activity's onActivityResult.
        SocialManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        // Clears the callback on every finish path, so code that invokes the callback must read it
        // before calling finish, as onLoginResult and UserDetailCallback do.
        loginCallback = null;
        super.finish();
    }

    @Override
    public void onLoginResult(boolean success, String msg, UserToken userToken) {
        if (success) {
            Intent intent = getIntent();
            // With load_info set, closing waits for the user detail request. Otherwise the
            // callback gets the token from this login result and the screen closes at once.
            if (null != intent && intent.getBooleanExtra("load_info", false)) {
                MemberManager.getInstance().requestUserDetail(new UserDetailCallback(this));
            } else {
                // Read into a local first because the field is nulled right after and finish
                // clears it again.
                LoginCallback callback = loginCallback;
                if (null != callback) {
                    callback.onLoggedIn(userToken);
                }
                loginCallback = null;
                finish();
            }
        } else {
            this.statusLayout.select("");
            Alerts.showError(this, "登陆失败:" + msg, null);
        }
    }

    /**
     * Holds the activity weakly so the pending detail request does not keep a closed screen alive.
     * If the activity is gone, the parked callback is not invoked.
     */
    public static class UserDetailCallback implements Consumer {
        public final WeakReference<UserAuthorizeActivity> activityRef;

        public UserDetailCallback(UserAuthorizeActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void accept(Object object) {
            onUserDetailLoaded((UserDetailBean) object);
        }

        public void onUserDetailLoaded(UserDetailBean userDetail) {
            UserAuthorizeActivity activity = activityRef.get();
            if (null != activity) {
                // Reports the token AccountManager now holds, not anything from the detail bean.
                // This must run before activity.finish clears the static callback.
                if (null != UserAuthorizeActivity.getLoginCallback()) {
                    UserAuthorizeActivity.getLoginCallback().onLoggedIn(AccountManager.getInstance().getUserToken());
                }
                UserAuthorizeActivity.setLoginCallback(null);
                activity.finish();
            }
            activityRef.clear();
        }
    }

    /**
     * Implemented by callers of checkLogin and startLogin to receive the logged-in user's token.
     */
    public interface LoginCallback {
        void onLoggedIn(UserToken userToken);
    }
}
