/*
 * Loads TrueType fonts from assets at fonts/<name>.ttf and caches them by name in a shared
 * singleton. Loading can run on the caller's thread, on a new thread for preloading, or on an
 * RxJava io thread, with the result applied on the main thread through an observer holding the
 * TextView. Failed loads are not cached, so they are tried again on the next request.
 * clearInstance empties the cache and drops the singleton, so the next getInstance starts empty.
 */
package app.font2;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.TextView;

import app.observer.ReferenceObserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.resources.AppContext;




/**
 * 字体加载器
 */
public class FontManager {

    /**
     * A concurrent map, because preload threads, io threads and the main thread all read and write
     * it.
     */
    public Map<String, Typeface> typefaceCache;

    public static FontManager instance = null;

    public FontManager() {
        typefaceCache = new ConcurrentHashMap<>();
    }

    public static void clearInstance(){
        if(instance != null){
            instance.typefaceCache.clear();
            instance = null;
        }
    }

    /**
     * Creates the singleton on first use, and again after clearInstance.
     */
    public static FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    /**
     * 异步加载字体
     *
     * @param names 字体名称
     */
    public void preloadAsync(String... names) {
        if (names == null || names.length < 1) {
            return;
        }
        // Starts a plain thread and returns at once; callers get no signal when loading ends.
        new Thread(() -> {
            preloadInThread(names);
        }).start();
    }

    /**
     * 同步加载字体
     * @param names 字体名称
     */
    public void preload(String... names) {
        if (names == null || names.length < 1) {
            return;
        }
        // Runs on the caller's thread; names that fail to load return null and are skipped without
        // notice.
        for (String name : names) {
            loadTypeface(name);
        }
    }

    /**
     * 预加载
     *
     * @param names 字体名称
     */
    public final void preloadInThread(String[] names) {
        preload(names);
    }

    /**
     * 加载字体
     *
     * @param name 字体名称
     * @return 字体
     */
    public Typeface loadTypeface(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        Typeface typeface = null;
        // Locks on this String object, so callers passing the same instance wait while one of them
        // loads. The cache check and insert both happen under the lock.
        synchronized (name) {
            if (typefaceCache.containsKey(name)) {
                typeface = typefaceCache.get(name);
            } else {
                try {
                    // For example, name "title" reads the asset path fonts/title.ttf.
                    typeface = Typeface.createFromAsset(AppContext.getContext().getAssets(), "fonts" + "/" + name + ".ttf");
                    if (null == typeface) {
                        // 无法加载的字体
                        return null;
                    }
                    // Only successful loads reach the cache.
                    typefaceCache.put(name, typeface);
                } catch (Exception e) {
                    // 字体不存在 | 格式不正确，不进行提示
                    return null;
                }
            }
        }
        return typeface;
    }

    /**
     * 异步加载字体并应用
     *
     * @param textView 作用对象
     * @param name     字体名称
     */
    public void setTypefaceAsync(TextView textView, String name) {
        if (null == textView || TextUtils.isEmpty(name)) {
            return;
        }
        // A cached font is applied at once on the caller's thread; otherwise loading moves to an
        // io thread and the font is applied back on the main thread.
        if (typefaceCache.containsKey(name)) {
            textView.setTypeface(typefaceCache.get(name));
        } else {
            // If the loader returns null, RxJava signals an error instead of a value, and
            // TypefaceViewTarget ignores errors, so the view keeps its current font.
            Observable.just(name)
                    .subscribeOn(Schedulers.io())
                    .map(new TypefaceLoader())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new TypefaceViewTarget(textView));
        }
    }

    /**
     * 应用字体（先同步加载再应用，可能会阻塞当前UI线程）
     *
     * @param textView 作用对象
     * @param name     字体名称
     */
    public void setTypeface(TextView textView, String name) {
        if (null == textView) {
            return;
        }
        // Loads on the current thread; an empty name or a failed load passes null to the view.
        textView.setTypeface(loadTypeface(name));
    }

    /**
     * 字体加载器
     */
    public static class TypefaceLoader implements Function<String, Typeface> {

        @Override
        public Typeface apply(@NonNull String name) throws Exception {
            // Goes through getInstance, so after clearInstance the load lands in a new singleton
            // rather than the one that started the request.
            return getInstance().loadTypeface(name);
        }
    }

    /**
     * 字体应用  TextView
     */
    public static class TypefaceViewTarget extends ReferenceObserver<TextView, Typeface> {

        /**
         * Hands the view to ReferenceObserver, which passes it back to onReferenceNext and
         * onReferenceError.
         */
        public TypefaceViewTarget(TextView view) {
            super(view);
        }

        /**
         * Errors, including a failed load, are dropped without touching the view.
         */
        @Override
        public void onReferenceError(@NonNull TextView referenceObject, Throwable e) {
        }

        @Override
        public void onReferenceNext(@NonNull TextView view, Typeface typeface) {
            // A null font is not applied, so the view's existing font stays in place.
            if (null != typeface) {
                view.setTypeface(typeface);
            }
        }
    }

}
