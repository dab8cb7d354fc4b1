/*
 * Shows web pages whose body is painted in the navigation color once loading finishes. It prefers
 * cached content and registers its own error page. initViews turns the color into an RGB hex
 * string, and onPageFinished injects that string as the body background through a script.
 */
package cn.quavatro.xinyu.ui.setting.page;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.menu.ViewSwitcher;
import statusviews.StatusViewFactory;
import cn.quavatro.core.component.web.ui.SingleWebFragment;
import cn.quavatro.xinyu.R;

import web.WebViewScript;

public class CommonWebFragment extends SingleWebFragment
{
    public String backgroundColorHex;

    public final String toHexColor(int color){
        // Produces zero-padded RGB hex without alpha: 0xFF112233 gives "#112233".
        return String.format("#%06x", color & 0xFFFFFF);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Runs on every finished load, so each newly loaded document gets the background color.
        WebViewScript.evaluate(view,"document.body.style.backgroundColor='"+this.backgroundColorHex+"'");
    }

    @Override
    public void onPageStarted(WebView view, String url) {
        super.onPageStarted(view, url);
    }

    @Override
    public void initViews(View rootView)
    {
        // Computed before the base setup runs, so the color string is already set before the web
        // view is prepared.
        this.backgroundColorHex=this.toHexColor(this.getResources().getColor(R.color.colorNavigation));
        super.initViews(rootView);
        // LOAD_CACHE_ELSE_NETWORK uses cached resources even when they are stale and goes to the
        // network only when nothing is cached.
        this.webLayout.getWebView().getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }

    /**
     * 注册网页加载失败时显示的错误页
     */
    @Override
    public void onErrorPage(ViewSwitcher stateLayout, int statusCode)
    {
        // The error page uses the navigation color as its background, the same color injected into
        // loaded pages.
        stateLayout.addPage("error", StatusViewFactory.createStatusPage(R.layout.status_common_view_page,this.getResources().getColor(R.color.colorNavigation),R.drawable.ic_status_error, R.string.string_status_title_load_web_error,R.string.string_status_text_load_web_error,R.string.string_reload,"reload"));
    }
}
