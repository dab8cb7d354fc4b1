/*
 * Extends the single-page web fragment by logging the "data" argument, defaulting to empty, after
 * its WebView client is set up.
 */
package cn.quavatro.xinyu.ui.common.fragment;

import cn.quavatro.base.core.log.ELog;
import cn.quavatro.web.WebView;
import cn.quavatro.web.ui.SingleWebFragment;

public class CommonWebFragment extends SingleWebFragment {


    @Override
    protected void onInitWebViewClient(WebView web) {
        super.onInitWebViewClient(web);
        ELog.w("CommonWebFragment:" + getArguments().getString("data", ""));
    }
}
