package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import app.resources.AppContext;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's user settings in the "app_settings" preferences. Every change is posted on the
 * EventBus as an UpdateEvent naming the key. Values that belong together can live in a named group
 * of their own preferences (getInt(name, key, def)).
 */
public class SettingsStore {

    public static SettingsStore instance;

    public final SharedPreferences preferences;

    /**
     * Posted after a setting is written.
     */
    public static class UpdateEvent {
        public final String key;

        public UpdateEvent(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    public SettingsStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Creates the shared store once the application context is there.
     */
    public static synchronized void init() {
        if (instance == null) {
            instance = new SettingsStore(getPreferences("app_settings"));
        }
    }

    public static SettingsStore getInstance() {
        init();
        return instance;
    }

    public static SettingsStore getDefault() {
        return getInstance();
    }

    public static SharedPreferences getPreferences(String name) {
        return AppContext.get().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getStore(String name) {
        return getPreferences(name);
    }

    public boolean getBoolean(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }

    public int getInt(String key, int def) {
        return preferences.getInt(key, def);
    }

    public long getLong(String key, long def) {
        return preferences.getLong(key, def);
    }

    public String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    public int getInt(String name, String key, int def) {
        return getPreferences(name).getInt(key, def);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
        EventBus.getDefault().post(new UpdateEvent(key));
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
        EventBus.getDefault().post(new UpdateEvent(key));
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
        EventBus.getDefault().post(new UpdateEvent(key));
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
        EventBus.getDefault().post(new UpdateEvent(key));
    }

    public void putInt(String name, String key, int value) {
        getPreferences(name).edit().putInt(key, value).apply();
        EventBus.getDefault().post(new UpdateEvent(key));
    }

    /**
     * A count kept per day: the store named key holds one entry for each day, so a new day starts
     * again from def.
     */
    public int getDailyInt(String key, String day, int def) {
        return getInt(key, day, def);
    }

    public void putDailyInt(String key, String day, int value) {
        putInt(key, day, value);
    }

    /**
     * The same count under the name the task page uses: scope is the day.
     */
    public int getScopedInt(String key, String scope, int def) {
        return getDailyInt(key, scope, def);
    }

    public void putScopedInt(String key, String scope, int value) {
        putDailyInt(key, scope, value);
    }

    /**
     * An editor on the shared store, for writing several values at once.
     */
    public SharedPreferences.Editor edit() {
        return preferences.edit();
    }
}
