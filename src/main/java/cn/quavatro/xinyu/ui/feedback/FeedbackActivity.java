/*
 * Shows an in-app help and feedback web page with a fixed title and a done button. launch passes a
 * "feedback" flag that loadFeedbackPage reads to choose the help page or its new-post form.
 * buildClientInfo gathers device, app, network and, for a valid signed-in user, profile fields
 * into a form string. loadFeedbackUrl posts that string as the request body, or loads the page
 * plainly if it is empty. The done button is hidden on the new-post page, both on first load and
 * on every URL change. Clicking it opens that form.
 */
package cn.quavatro.xinyu.ui.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import statusviews.StatusViewFactory;

import cn.quavatro.core.bean.user.UserToken;
import cn.quavatro.core.component.web.ui.CustomWebActivity;
import cn.quavatro.xinyu.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import membership.MemberManager;

import app.resources.AppContext;

import app.manager.ServiceLocator;

import resource.ClickGuard;

import app.launcher.ActivityLauncher;
import app.display.DisplayUtils;

import app.account.AccountManager;

import app.menu.ViewSwitcher;

public class FeedbackActivity extends CustomWebActivity {

    public View doneButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public boolean shouldShowTitle(Bundle savedInstanceState) {
        return true;
    }

    @Override
    public void initViews() {
        super.initViews();
        super.onReceivedTitle(null, getString(R.string.string_app_help_feedback));
        doneButton = findViewById(R.id.done);
        doneButton.setOnClickListener(this);
        // Uses cached pages whenever present, even if expired, and goes to the network only when
        // nothing is cached.
        webHelper.getWebView().getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }

    @Override
    public void showLoadError(ViewSwitcher host, int code) {
        // Registers an error page whose reload button emits the "reload" action.
        host.addPage("error", StatusViewFactory.create(R.layout.status_common_view_page,
                getResources().getColor(R.color.colorNavigation), R.drawable.ic_status_error, R.string.string_status_title_load_web_error, R.string.string_status_text_load_web_error, R.string.string_reload, "reload"));
    }

    @Override
    public void loadFeedbackPage(){
        // Without a web helper nothing can be loaded.
        if(webHelper == null)return;
        Intent intent = getIntent();
        boolean isFeedback = intent == null ? false : intent.getBooleanExtra("feedback", false);
        loadFeedbackUrl(isFeedback);

    }

    public final String encodeUtf8(String str){
        // Null or empty input becomes ""; if encoding fails, the raw string is returned unchanged.
        if(str != null && !str.isEmpty()){
            try {
                str = URLEncoder.encode(str, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
        }else{
            str = "";
        }
        return str;
    }

    // Opens the support page, posting client and user info when available
    public final void loadFeedbackUrl(boolean isFeedback){
        if(doneButton != null){
            doneButton.setVisibility(isFeedback ? View.GONE : View.VISIBLE);
        }
        String url = "https://support.qq.com/embed/phone/YOUR_PRODUCT_ID";
        // For example, isFeedback true appends "/new-post", opening the posting form instead of
        // the help home.
        url += isFeedback ? "/new-post" : "";
        String info = buildClientInfo();
        if(!TextUtils.isEmpty(info)){
            // The form string becomes the request body in the platform default charset.
            webHelper.postUrl(url,  info.getBytes());
        }else {
            webHelper.loadUrl(url);
        }
    }

    public final String buildClientInfo(){
        Context context = getApplicationContext();
        StringBuilder builder = new StringBuilder();
        // The Throwable catch keeps whatever was appended before a failure, so the info may be
        // partial rather than missing.
        try{
            // Produces e.g. "clientInfo=brand / device / model / product /
            // channel&clientVersion=name / code&os=Android release&osVersion=sdk /
            // codename&netType=type".
            builder.append("clientInfo=");
            builder.append(Build.BRAND);
            builder.append(" / ");
            builder.append(Build.DEVICE);
            builder.append(" / ");
            builder.append(Build.MODEL);
            builder.append(" / ");
            builder.append(Build.PRODUCT);
            builder.append(" / ");
            builder.append(ActivityLauncher.getMetaData(context, "UMENG_CHANNEL"));
            builder.append("&clientVersion="+ActivityLauncher.getVersionName(context, null));
            builder.append(" / ");
            builder.append(ActivityLauncher.getVersionCode(context, null));
            builder.append("&os="+"Android "+Build.VERSION.RELEASE);
            builder.append("&osVersion="+Build.VERSION.SDK_INT);
            builder.append(" / ");
            builder.append(Build.VERSION.CODENAME);

            builder.append("&netType="+ DisplayUtils.getNetworkType());
        }catch (Throwable e){
        }
        UserToken token = AccountManager.getInstance().getUserToken();
        // User fields are added only for a valid token with a non-empty name.
        if(token!=null && token.isValid() && !TextUtils.isEmpty(token.getName())){
            // Adds "&" only when earlier fields exist, so the user part is never glued onto a
            // previous value.
            if(builder.length() > 0){
                builder.append("&");
            }
            // Name and avatar are URL-encoded so spaces or "&" in them cannot break the form
            // fields.
            builder.append("nickname="+encodeUtf8(token.getName()));
            builder.append("&avatar="+encodeUtf8(token.getAvatar()));
            builder.append("&openid="+token.getUid());

            // Marks members so the support page can tell them apart.
            if(MemberManager.getInstance().isUserMember()) {
                builder.append("&customInfo=member");
            }
        }
        return builder.toString();
    }

    // Keeps the fixed title instead of the page title
    @Override
    public void onReceivedTitle(WebView view, String url) {
    }

    @Override
    public boolean onUrlChanged(WebView view, String url) {
        if(doneButton != null){
            // Re-evaluated on each navigation, so moving in or out of the new-post page toggles
            // the done button.
            doneButton.setVisibility(url!=null && url.contains("/new-post")?View.GONE:View.VISIBLE);
        }
        return false;
    }

    public static void launch(Context context, boolean isFeedback){
        if(context == null){
            // Falls back to the application context when none is given.
            context = AppContext.get();
        }
        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.putExtra("feedback", isFeedback);
        // A non-activity context needs a new task to start an activity; the slide animation
        // applies only when launched from an activity.
        if(!(context instanceof Activity)){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if(context instanceof Activity){
            ((Activity) context).overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
        }
    }

    @Override
    public void onClick(View v) {
        // When the click guard's check returns true, back and done go to the superclass handler
        // instead of the logic below.
        if((v.getId() == R.id.back || v.getId() == R.id.done)&& ServiceLocator.get(ClickGuard.class).check()){
            super.onClick(v);
            return;
        }
        if(v.getId() == R.id.back){
            finish();
        }else{
            // Done reopens the page in new-post mode, which also hides the done button.
            if(v.getId() == R.id.done)
                loadFeedbackUrl(true);
            else
                super.onClick(v);
        }
    }
}
