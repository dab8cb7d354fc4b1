package cn.quavatro.base;

import android.content.Context;

import app.resources.AppContext;

/**
 * The application context for the older framework's classes. It reads the context that
 * AppLauncher registers with AppContext, so both frameworks share one.
 */
public class ContextHolder {

    /**
     * Registers the application's context, as BaseApp does when it starts.
     */
    public static void init(Context context) {
        AppContext.init(context);
    }

    /**
     * Called when BaseApp exits; the shared application context stays (see AppContext.exit).
     */
    public static void exit() {
        AppContext.exit();
    }

    public static Context getContext() {
        return AppContext.get();
    }
}
