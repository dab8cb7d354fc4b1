package cn.quavatro.base;

import android.content.Context;

import app.resources.AppContext;

/**
 * The application context for the older framework's classes. It reads the context that
 * AppLauncher registers with AppContext, so both frameworks share one.
 */
public class ContextHolder {

    public static Context getContext() {
        return AppContext.get();
    }
}
