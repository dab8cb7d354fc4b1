/*
 * Loads Typeface objects from the app's assets and caches them by name for reuse. init loads a
 * list of names on a new thread, initFonts does the same on the caller's thread, and load returns
 * a cached font or reads one. exit empties the cache and drops the instance.
 */
package cn.quavatro.xinyu.module.font;

import android.graphics.Typeface;
import android.text.TextUtils;

import cn.quavatro.xinyu.App;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FontManager {

    private static FontManager mInstance = null;

    public static FontManager getFonts() {
        if (mInstance == null) mInstance = new FontManager();
        return mInstance;
    }

    public static void exit() {
        if (mInstance != null) {
            mInstance.mFonts.clear();
        }
        mInstance = null;
    }

    private final Map<String, Typeface> mFonts = new ConcurrentHashMap<>();

    private FontManager() {

    }

    public void init(String... fonts) {
        if (null == fonts || fonts.length < 1) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                initFonts(fonts);
            }
        }).start();
    }

    public void initFonts(String... fonts) {
        if (null == fonts || fonts.length < 1) return;
        for (String item : fonts) {
            load(item);
        }
    }

    public Typeface get(String key) {
        return mFonts.get(key);
    }

    public Typeface put(String key, Typeface typeface) {
        // A null typeface is ignored; otherwise the previous font for the key, or null, is
        // returned.
        if (null == typeface) return null;
        return mFonts.put(key, typeface);
    }

    public Typeface load(String key) {
        if (TextUtils.isEmpty(key)) return null;
        synchronized (key) {
            if (mFonts.containsKey(key)) return mFonts.get(key);
            try {
                // A key of title reads fonts/title.ttf; a failed load is not cached, so later
                // calls try again.
                Typeface typeface = Typeface.createFromAsset(App.get().getApplicationContext().getAssets(), "fonts/" + key + ".ttf");
                if (null == typeface) return null;
                mFonts.put(key, typeface);
                return typeface;
            } catch (Exception e) {
            }
            return null;
        }
    }

}
