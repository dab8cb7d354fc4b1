/*
 * Hosts a full-screen web page with a title bar, a progress bar, and close and back controls.
 * onCreate finds the views, attaches a WebCmdHandler, installs the page and chrome clients, then
 * loads the URL from the launching intent or a built-in default. start launches it with slide
 * transitions, and onDestroy tears the web view down through destroy.
 */
package cn.quavatro.web.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.router.WebCmdHandler;
import cn.quavatro.base.core.ui.activity.BaseActivity;
import cn.quavatro.web.R;
import cn.quavatro.web.WebView;
import cn.quavatro.web.client.WebViewClient;

import com.tencent.smtt.sdk.WebChromeClient;

public class EdianWebActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTitle;
    private ImageView mClose,mSetting;
    private WebView mWebView;
    private ProgressBar mProgressBar;
    /**
     * Overrides the base hook with an empty body.
     */
    @Override
    protected void onPreResume() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edian_web);
        mTitle=findViewById(R.id.title);
        mClose=findViewById(R.id.close);
        mSetting=findViewById(R.id.setting);
        mProgressBar=findViewById(R.id.web_progress);
        mWebView=findViewById(R.id.web);
        mWebView.setCmdHandler(new WebCmdHandler(this));
        mProgressBar.setVisibility(View.VISIBLE);
        mTitle.getPaint().setFakeBoldText(true);

        // The client is installed before loadUrl, so the first page's start and finish callbacks
        // reach it. Subclasses can replace it by overriding onInitWebViewClient.
        onInitWebViewClient(mWebView);

        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(com.tencent.smtt.sdk.WebView view, int newProgress) {
                // Animated setProgress exists only from API 24 (N); older versions take the plain
                // call.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
                    mProgressBar.setProgress(newProgress,true);
                }else {
                    mProgressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(com.tencent.smtt.sdk.WebView view, String title) {
                // The bar title follows the page's own title element.
                mTitle.setText(title);
            }
        });
        // The URL is the intent data that start sets. A missing or empty value falls back to the
        // built-in address.
        String url=getIntent().getDataString();
        if(url==null || url.isEmpty()){
            url="http://webapp.example";
        }
        mWebView.loadUrl(url);

        mClose.setOnClickListener(this);
        mSetting.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
    }


    /**
     * Shows the progress bar when a page starts and hides it when loading finishes. The close
     * button appears only when there is history to go back through, for example after following
     * one link.
     */
    protected void onInitWebViewClient(WebView webView) {
        webView.setWebViewClient(new WebViewClient(){


            @Override
            public void onPageStarted(com.tencent.smtt.sdk.WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                //开始加载
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(com.tencent.smtt.sdk.WebView view, String url) {
                super.onPageFinished(view, url);
                //加载完成
                mProgressBar.setVisibility(View.GONE);
                mClose.setVisibility(view.canGoBack()?View.VISIBLE:View.GONE);
            }
        });
    }

    /**
     * The setting button is registered but has no action. Close finishes the activity outright,
     * while back steps through web history first.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id != R.id.setting) {
            if (id == R.id.close) {
                finish();
            } else if (id == R.id.back) {
                onBackPressed();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Pairs with the opening transition in start, sliding the screen back out to the right.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Web view teardown runs before the base class's own destroy.
        this.destroy();
        super.onDestroy();
    }

    /**
     * Detaches the view from its layout first, then stops loading and turns off script before
     * clearing and destroying it. Any error from the final destroy is swallowed, so activity
     * shutdown carries on.
     */
    @Override
    public void destroy() {
        if(mWebView!=null){
            ViewParent parent=mWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWebView);
            }
            mWebView.stopLoading();
            mWebView.getSettings().setJavaScriptEnabled(false);

            mWebView.clearHistory();
            mWebView.clearView();
            mWebView.removeAllViews();
            try {
                mWebView.destroy();
            } catch (Throwable e) {

            }
        }
    }

    /**
     * Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK. The slide
     * transition is applied only when the caller is an activity. An empty url sets no data, so
     * onCreate uses its default.
     */
    public static void start(Context context,String url){
        Intent intent = new Intent(context, EdianWebActivity.class);
        boolean isactivity = context instanceof Activity;
        if (!isactivity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if(!TextUtils.isEmpty(url)){
            intent.setData(Uri.parse(url));
        }

        context.startActivity(intent);
        if (isactivity) {
            ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }
}
