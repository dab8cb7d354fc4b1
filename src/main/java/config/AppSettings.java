/*
 * Keeps settings in numbered scopes, each its own private preferences file, reached through one
 * lazily created shared instance; string reads fall back to the caller's default when the key is
 * absent.
 */
package config;

import android.content.Context;
import android.content.SharedPreferences;

import app.resources.AppContext;

/**
 * App settings in numbered scopes, each its own preferences file.
 */
public final class AppSettings {

    private static AppSettings instance;

    private AppSettings() {
    }

    /**
     * Synchronized, so threads racing on the first call still create only one instance.
     */
    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    public SharedPreferences getScope(int scope) {
        // Scope 2, for example, opens the file "app_settings_2".
        return AppContext.getContext().getSharedPreferences("app_settings_" + scope, Context.MODE_PRIVATE);
    }

    public String getValue(int scope, String key, String def) {
        return getScope(scope).getString(key, def);
    }
}
