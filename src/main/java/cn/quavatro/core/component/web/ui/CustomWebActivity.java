package cn.quavatro.core.component.web.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.menu.ViewPage;
import app.menu.ViewSwitcher;
import cn.quavatro.core.R;
import cn.quavatro.core.app.base.BaseActivity;
import cn.quavatro.core.widget.status.layout.StatusFrameLayout;
import statusviews.StatusViewFactory;

/**
 * Screen showing one web page, whose url is the intent's data: a title bar (back and the page's
 * title) over the page. A page that fails to load shows the error page that showLoadError
 * registers; its "reload" button loads the page again.
 */
public class CustomWebActivity extends BaseActivity implements View.OnClickListener, ViewSwitcher.ChildEventListener {

    /**
     * What a web page tells its host.
     */
    public interface WebCallback {
        void onPageStarted(WebView view, String url);

        void onPageFinished(WebView view, String url);

        /**
         * @return true when the host handled the url and the page must not load it
         */
        boolean shouldOverrideUrl(WebView view, String url);

        void onReceivedTitle(WebView view, String title);

        /**
         * The page's url changed, also within the page.
         */
        boolean onUrlChanged(WebView view, String url);

        /**
         * Loading the page failed with code (a WebViewClient error code).
         */
        void onLoadError(WebLayout layout, int code);
    }

    /**
     * A web view with status pages (loading, error) over it, passing its page events to a
     * WebCallback.
     */
    public static class WebLayout extends StatusFrameLayout {

        public final WebView webView;
        public final WebCallback callback;

        @SuppressLint("SetJavaScriptEnabled")
        public WebLayout(Context context, WebCallback callback) {
            super(context);
            this.callback = callback;
            webView = new WebView(context);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    callback.onPageStarted(view, url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    callback.onPageFinished(view, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    return callback.shouldOverrideUrl(view, request.getUrl().toString());
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // Only the page itself failing counts; a missing image or script does not.
                    if (request.isForMainFrame()) {
                        callback.onLoadError(WebLayout.this, error.getErrorCode());
                    }
                }

                @Override
                public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                    callback.onUrlChanged(view, url);
                }
            });
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    callback.onReceivedTitle(view, title);
                }
            });
        }

        public WebView getWebView() {
            return webView;
        }

        public void loadUrl(String url) {
            select(null);
            webView.loadUrl(url);
        }

        public void postUrl(String url, byte[] postData) {
            select(null);
            webView.postUrl(url, postData);
        }

        public void reload() {
            select(null);
            webView.reload();
        }

        /**
         * Stops the page and lets the web view go.
         */
        public void destroy() {
            release();
            webView.stopLoading();
            removeView(webView);
            webView.destroy();
        }
    }

    public static void start(Context context, String url) {
        start(context, url, CustomWebActivity.class);
    }

    public static void start(Context context, String url, Class<? extends CustomWebActivity> clazz) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, clazz);
        intent.setData(Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public WebLayout webHelper;
    public TextView titleView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_custom_web;
    }

    /**
     * Whether the title bar shows; it is hidden when false.
     */
    public boolean shouldShowTitle(Bundle savedInstanceState) {
        return true;
    }

    @Override
    public void initViews() {
        View back = findViewById(R.id.back);
        if (back != null) {
            back.setOnClickListener(this);
        }
        View title = findViewById(R.id.title);
        titleView = title instanceof TextView ? (TextView) title : null;
        if (titleView != null && !shouldShowTitle(savedState)) {
            titleView.setVisibility(View.GONE);
        }
        webHelper = new WebLayout(this, new WebCallback() {
            @Override
            public void onPageStarted(WebView view, String url) {
                CustomWebActivity.this.onPageStarted(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                CustomWebActivity.this.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrl(WebView view, String url) {
                return CustomWebActivity.this.shouldOverrideUrl(view, url);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                CustomWebActivity.this.onReceivedTitle(view, title);
            }

            @Override
            public boolean onUrlChanged(WebView view, String url) {
                return CustomWebActivity.this.onUrlChanged(view, url);
            }

            @Override
            public void onLoadError(WebLayout layout, int code) {
                CustomWebActivity.this.onLoadError(layout, code);
            }
        });
        webHelper.setEventListener(this);
        addWebLayout(webHelper);
    }

    /**
     * Loads the page once the views are set up, so a subclass's own initViews (its buttons, the
     * web view's settings) is done before the page starts loading.
     */
    @Override
    public void initData() {
        loadFeedbackPage();
    }

    /**
     * Puts the web layout in the layout's R.id.frame, else below the rest of the content.
     */
    public void addWebLayout(WebLayout layout) {
        View frame = findViewById(R.id.frame);
        ViewGroup.LayoutParams fill = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (frame instanceof FrameLayout) {
            ((FrameLayout) frame).addView(layout, fill);
            return;
        }
        ViewGroup content = findViewById(android.R.id.content);
        View root = content.getChildCount() > 0 ? content.getChildAt(0) : null;
        if (root instanceof LinearLayout) {
            ((LinearLayout) root).addView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        } else if (root instanceof ViewGroup) {
            ((ViewGroup) root).addView(layout, fill);
        } else {
            content.addView(layout, fill);
        }
    }

    /**
     * Loads the page: the intent's url.
     */
    public void loadFeedbackPage() {
        Intent intent = getIntent();
        Uri uri = intent == null ? null : intent.getData();
        if (uri != null) {
            webHelper.loadUrl(uri.toString());
        }
    }

    /**
     * Registers the page shown when loading fails; the button's action is "reload".
     */
    public void showLoadError(ViewSwitcher host, int code) {
        host.addPage("error", StatusViewFactory.create(0, 0, R.drawable.ic_status_error,
                R.string.string_status_title_load_web_error, R.string.string_status_text_load_web_error, R.string.string_reload, "reload"));
    }

    public void onPageStarted(WebView view, String url) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    /**
     * The page's url changed, also within the page.
     */
    public boolean onUrlChanged(WebView view, String url) {
        return false;
    }

    public void onLoadError(WebLayout layout, int code) {
        showLoadError(layout, code);
        layout.select("error");
    }

    @Override
    public void onChildEvent(ViewPage page, String event, String value) {
        if ("reload".equals(event) || "reload".equals(value)) {
            if (webHelper.getWebView().canGoBack()) {
                webHelper.reload();
            } else {
                loadFeedbackPage();
            }
        }
    }

    public void onReceivedTitle(WebView view, String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Web pages load in place; other schemes (tel:, mailto:, app links) go to the app that
     * handles them.
     */
    public boolean shouldOverrideUrl(WebView view, String url) {
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            // No app handles it: the page stays.
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        if (webHelper != null && webHelper.getWebView().canGoBack()) {
            webHelper.getWebView().goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        if (webHelper != null) {
            webHelper.destroy();
            webHelper = null;
        }
        super.onDestroy();
    }
}
