package app.router;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.quavatro.web.javascript.CmdHandler;

import com.tencent.smtt.sdk.WebView;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * The app's answer to its web pages' bridge, native.run(cmd, data, data2, callback), set on the
 * WebView of each web screen (SingleWebFragment, EdianWebActivity). It carries out no command of
 * its own and hands each on to what the app already does:
 * <ul>
 * <li>"url": data is an address or route, opened by the app's router (UrlRouter, whose handlers
 * include app.route.UrlRouter's screens), as a push message's "url" command is;</li>
 * <li>any other command goes to the router's command handlers as one of a "/url/cmd" address does
 * (AppUrlCommandHandler: copy, launcher, check_update, clear_cache, add_wx, intent, download, toast,
 * tb, web, market, joinqqgroup), data as its value and data2 as its type.</li>
 * </ul>
 * The page's callback gets code 0 when the command was carried out, -1 when nothing took it.
 */
public class WebCmdHandler extends CmdHandler {

    /**
     * The screen that holds the page: routes open from it.
     */
    public final Context host;

    public WebCmdHandler(Context host) {
        this.host = host;
    }

    @Override
    public String run(WebView view, String cmd, String data, String data2) {
        if (TextUtils.isEmpty(cmd)) {
            return getResultString(-1);
        }
        // A page calls in on the bridge's own thread; screens open on the main one.
        return getResultString(onMainThread(() -> execute(view, cmd, data, data2)) ? 0 : -1);
    }

    public final boolean execute(WebView view, String cmd, String data, String type) {
        UrlRouter router = UrlRouter.getInstance();
        if ("url".equals(cmd)) {
            return router.handle(host, view, data);
        }
        // Later handlers first, as the router does.
        for (int i = router.handlers.size() - 1; i >= 0; i--) {
            if (router.handlers.get(i).execute(host, view, cmd, type, data)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void inject(WebView view, String data) {
        // The app adds no script of its own to a finished page.
    }

    private static boolean onMainThread(Callable<Boolean> job) {
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                return job.call();
            }
            FutureTask<Boolean> task = new FutureTask<>(job);
            new Handler(Looper.getMainLooper()).post(task);
            return task.get();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
