/*
 * Routes in-app URLs to the drawing board. jump tests the URL against the edit-history pattern
 * first and then the template pattern, and starts DrawingBoardActivity with the id each one
 * captures; cmd handles nothing.
 */
package cn.quavatro.xinyu.module.route;

import android.content.Context;

import cn.quavatro.base.core.log.ELog;
import cn.quavatro.base.core.router.Router;
import cn.quavatro.xinyu.ui.drawing.DrawingBoardActivity;

public class AppRouteHandler extends Router.Handler {

    public static final String REGEX_TEMPLATE_VIEW = "/template/(\\d+)";
    /**
     * The id is 32 hex characters, either all lowercase or all uppercase; a mixed-case id matches
     * neither alternative.
     */
    public static final String REGEX_EDIT_HISTORY_VIEW = "/user/edit_history/([a-f\\d]{32}|[A-F\\d]{32})";

    @Override
    public boolean cmd(Context ctx, Object param, String cmd, String method, String search) {
        return false;
    }

    @Override
    public boolean jump(Context ctx, Object param, String url, boolean newTask) {
        ELog.w("jump:" + url);
        if (matcherContain(REGEX_EDIT_HISTORY_VIEW, url)) {
            DrawingBoardActivity.start(ctx, getIdByUrl(url, REGEX_EDIT_HISTORY_VIEW, ""), 0, 0, 0);
        } else if (matcherContain(REGEX_TEMPLATE_VIEW, url)) {
            DrawingBoardActivity.start(ctx, "" , getIdByUrl(url, REGEX_TEMPLATE_VIEW), 0, 0);
        }

        return false;
    }

    /**
     * Parses the id captured by regex as a long, passing "0" as the fallback text to the inherited
     * three-argument lookup; any parse failure is logged and yields 0, e.g. "/template/123" gives
     * 123.
     */
    private long getIdByUrl(String url, String regex) {
        try {
            return Long.parseLong(getIdByUrl(url, regex, "0"));
        } catch (Exception e) {
            ELog.e("getIdByUrl error:" + e.getLocalizedMessage());
        }

        return 0;
    }
}
