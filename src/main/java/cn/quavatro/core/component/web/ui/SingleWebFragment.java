/*
 * Hosts a WebLayout as the fragment's whole content view and loads the url from the "data"
 * argument when onInitData runs. Page start and finish events go to overridable hooks, every url
 * loads in place and titles are ignored. A main-frame load failure registers and selects the
 * "error" page, whose "reload" event reloads the web view. Back events step through the page's
 * history first, and the web view is destroyed together with the fragment's view.
 */
package cn.quavatro.core.component.web.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.menu.ViewPage;
import app.menu.ViewSwitcher;
import cn.quavatro.core.R;
import cn.quavatro.ui.FragmentHandlerActivity;
import statusviews.StatusViewFactory;

/**
 * Page showing one web page, whose url is the "data" argument. A page that fails to load shows
 * the error page that onErrorPage registers; its "reload" button loads the page again.
 */
public class SingleWebFragment extends FragmentHandlerActivity.HandlerFragment implements ViewSwitcher.ChildEventListener {

    public CustomWebActivity.WebLayout webLayout;

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup viewGroup) {
        // The layout is built here, before onInitData runs, because onInitData needs webLayout to
        // be set; every later event is handled against this one instance.
        webLayout = new CustomWebActivity.WebLayout(inflater.getContext(), new CustomWebActivity.WebCallback() {
            @Override
            public void onPageStarted(WebView view, String url) {
                SingleWebFragment.this.onPageStarted(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                SingleWebFragment.this.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrl(WebView view, String url) {
                // Returning false for any url lets the web view load it itself, so unlike the
                // activity this page does not hand non-http schemes to other apps.
                return false;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
            }

            @Override
            public boolean onUrlChanged(WebView view, String url) {
                return false;
            }

            @Override
            public void onLoadError(CustomWebActivity.WebLayout layout, int code) {
                // Registering comes before select so that the "error" page exists when it is
                // selected.
                onErrorPage(layout, code);
                layout.select("error");
            }
        });
        // Button events from status pages, such as the error page's "reload", reach onChildEvent
        // through this listener.
        webLayout.setEventListener(this);
        return webLayout;
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
    }

    /**
     * The page's url.
     */
    public String getUrl() {
        Bundle arguments = getArguments();
        return arguments == null ? null : arguments.getString("data");
    }

    @Override
    public void onInitData() {
        String url = getUrl();
        // An empty or missing "data" argument loads nothing, and so does a view that is already
        // destroyed (webLayout null).
        if (!TextUtils.isEmpty(url) && webLayout != null) {
            webLayout.loadUrl(url);
        }
    }

    /**
     * Registers the page shown when loading fails; the button's action is "reload".
     */
    public void onErrorPage(ViewSwitcher stateLayout, int statusCode) {
        stateLayout.addPage("error", StatusViewFactory.create(0, 0, R.drawable.ic_status_error,
                R.string.string_status_title_load_web_error, R.string.string_status_text_load_web_error, R.string.string_reload, "reload"));
    }

    @Override
    public void onChildEvent(ViewPage page, String event, String value) {
        // Only the event name is matched; the null check covers events that arrive after
        // onDestroyView.
        if ("reload".equals(event) && webLayout != null) {
            webLayout.reload();
        }
    }

    public void onPageStarted(WebView view, String url) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    /**
     * Back goes back in the page's history first.
     */
    @Override
    public boolean onBundleEvent(Bundle args, java.util.HashMap<String, java.io.Serializable> data) {
        // Returning true tells the host that the back event was consumed; with no history left,
        // false lets the host handle it as usual.
        if (webLayout != null && webLayout.getWebView().canGoBack()) {
            webLayout.getWebView().goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        // Nulling the field after destroy makes the null checks in onInitData, onChildEvent and
        // onBundleEvent skip the released web view.
        if (webLayout != null) {
            webLayout.destroy();
            webLayout = null;
        }
        super.onDestroyView();
    }
}
