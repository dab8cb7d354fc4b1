/*
 * Fragment that builds its layout in code: a FrameLayout holding a WebView and a centred progress
 * spinner. The view tree is built once and returned again on later onCreateView calls. The page
 * URL comes from the "data" argument. The installed client refuses every navigation the web view
 * reports, and onDestroy tears the web view down.
 */
package cn.quavatro.web.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import app.router.WebCmdHandler;
import cn.quavatro.base.utills.SystemUtil;
import cn.quavatro.web.WebView;
import cn.quavatro.web.client.WebViewClient;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

public class SingleWebFragment extends Fragment {
    protected WebView mWebView;
    protected FrameLayout mRootView;
    protected ProgressBar mProgressBar;

    public SingleWebFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are built only while mRootView is null, so a recreated fragment view gets the same
        // tree back with its page still loaded.
        if (mRootView == null) {
            mRootView = new FrameLayout(getContext());
            mRootView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // The web view is built on the application context rather than the hosting activity's.
            mWebView = new WebView(this.getContext().getApplicationContext());
            mWebView.setCmdHandler(new WebCmdHandler(getActivity()));
            mRootView.addView(mWebView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            mProgressBar = new ProgressBar(getContext());
            // The spinner is 28dp square, converted to pixels for the current screen density.
            int progress = SystemUtil.dip2px(getContext(), 28.0F);

            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(progress, progress);
            param.gravity = Gravity.CENTER;

            this.mRootView.addView(mProgressBar, param);
            mWebView.setHorizontalScrollBarEnabled(false);
            mWebView.setVerticalScrollBarEnabled(false);
            mWebView.setOnClickListener((v) -> {
                // consume clicks on the web view itself
            });
            onInitWebViewClient(mWebView);
            // getArguments() must return a Bundle or this line throws. An empty or missing "data"
            // value leaves the web view blank.
            String url = getArguments().getString("data", "");
            if (!TextUtils.isEmpty(url)) {
                this.mWebView.loadUrl(url);
            }
        }

        return mRootView;
    }
    @Override
    public void onDestroy() {
        destroy();
        super.onDestroy();
    }


    /**
     * Clears the client first, so no page callback touches the progress bar during teardown.
     * Nulling mWebView turns a second call into a no-op. An exception at any step ends teardown
     * silently.
     */
    public void destroy() {
        if (mWebView != null) {
            try {
                ViewParent parent = this.mWebView.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(this.mWebView);
                }
                this.mWebView.setWebViewClient(null);
                this.mWebView.stopLoading();
                this.mWebView.getSettings().setJavaScriptEnabled(false);
                this.mWebView.clearHistory();
                this.mWebView.clearView();
                this.mWebView.removeAllViews();

                this.mWebView.destroy();
                mWebView=null;
            } catch (Exception e) {
            }
        }
    }
    /**
     * Installs the client on the mWebView field. When called from onCreateView, that field is the
     * same object as the parameter.
     */
    protected void onInitWebViewClient(WebView webView) {


        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(com.tencent.smtt.sdk.WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                //开始加载
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(com.tencent.smtt.sdk.WebView webView, String url) {
                return super.shouldInterceptRequest(webView, url);
            }



            @Override
            public void onPageFinished(com.tencent.smtt.sdk.WebView webView, String url) {
                super.onPageFinished(webView, url);
                //加载完成
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView webView, String url) {
                // Returning true for every URL keeps the web view from following links it reports
                // here, so only the URL loaded in onCreateView is shown.
                return true;
            }
        });

    }

}
