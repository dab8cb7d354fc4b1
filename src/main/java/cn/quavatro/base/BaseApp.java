/*
 * An abstract Application base that stores itself in a static field, then runs start-up work only
 * when SystemUtil.shouldInit agrees: Baidu statistics and Fresco first, then the subclass hook
 * initConfig, then initAsyncConfig on an AsyncTask background thread. A file cache and a map of
 * object caches are built lazily on first request. Memory-trim callbacks and exit tear these down
 * and set the fields to null, so the next getter call rebuilds them. Subclasses supply the debug
 * flag, the API root URL and optionally a Fresco pipeline config.
 */
package cn.quavatro.base;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.content.FileProvider;

import cn.quavatro.core.bean.user.UserToken;
import cn.quavatro.base.core.adapter.recycler.GodRecyclerCellManage;
import cn.quavatro.base.core.cache.CacheEngine;
import cn.quavatro.base.core.cache.engine.FileCache;
import cn.quavatro.base.core.cache.object.ObjectCache;
import cn.quavatro.base.core.db.CoreDatabase;
import cn.quavatro.base.core.manage.ConfigManage;
import cn.quavatro.base.core.net.NetWork;
import cn.quavatro.base.core.ui.activity.ActivityManagerHelper;
import cn.quavatro.base.factory.BeanFactory;
import cn.quavatro.base.factory.ItemCellFactory;
import cn.quavatro.base.module.param.ParamManage;
import cn.quavatro.base.utills.SystemUtil;

import com.baidu.mobstat.StatService;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseApp extends Application {
    /**
     * Set at the start of onCreate; getApp returns null to anything that runs before that.
     */
    private static BaseApp mInstance = null;

    public static BaseApp getApp() {
        return mInstance;
    }

    protected CacheEngine mCacheEngine = null;
    /**
     * Keyed by the simple class name of each cache type; filled by getObjectCache and emptied and
     * set to null by exit.
     */
    protected Map<String, ObjectCache> mObjectCache = null;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // Runs on every onCreate, whatever SystemUtil.shouldInit returns below.
        ContextHolder.init(this);
        if (SystemUtil.shouldInit(this)) {
            // Base config runs before initConfig, so Fresco and statistics are ready for the
            // subclass hook. The background task may still be running after onCreate returns.
            initBaseConfig(this);
            initConfig();
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... p) {
                    initAsyncConfig();
                    return null;
                }
            }.execute();
        }

    }

    protected abstract boolean isDebug();

    /**
     * Every cache field ends up null, so later calls to getCache or getObjectCache create fresh
     * instances instead of reusing released ones.
     */
    private void clearBaseConfig(Application app) {
        NetWork.destory();
        GodRecyclerCellManage.get().exit();
        ActivityManagerHelper.getInstance().removeAllActivity();
        ContextHolder.exit();
        CoreDatabase.exit();

        if (mCacheEngine != null) {
            mCacheEngine.cleanLruCache();
        }
        mCacheEngine = null;

        if (mObjectCache != null) {
            mObjectCache.clear();
        }
        mObjectCache = null;
        ConfigManage.exit();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only levels from TRIM_MEMORY_BACKGROUND (40) upward trigger cleanup. Level 20
        // (TRIM_MEMORY_UI_HIDDEN) does nothing here, while 80 (TRIM_MEMORY_COMPLETE) clears
        // everything below.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
            // Any exception from Fresco is swallowed, so the network and cache cleanup after it
            // still runs.
            try {
                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                if (imagePipeline != null) {
                    imagePipeline.clearMemoryCaches();
                }
            } catch (Exception e) {
            }
            NetWork.destory();
            if (mCacheEngine != null) {
                mCacheEngine.cleanLruCache();
            }
            // The next getCache call builds a new FileCache.
            mCacheEngine = null;
            ConfigManage.exit();
        }
    }

    /**
     * On a miss the class is built through its no-argument constructor and stored. If that fails,
     * null is returned and nothing is stored, so the next call tries again.
     */
    public <T extends ObjectCache> T getObjectCache(Class<T> cacheClass) {
        if (mObjectCache == null) {
            mObjectCache = new ConcurrentHashMap<>();
        }
        ObjectCache cache = mObjectCache.get(cacheClass.getSimpleName());
        if (cache == null) {
            try {
                cache = cacheClass.newInstance();
                mObjectCache.put(cacheClass.getSimpleName(), cache);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            }

        }
        return (T) cache;
    }

    public UserToken getCurrentUserToken() {
        return null;
    }

    /**
     * One FileCache is shared until onTrimMemory or exit drops it.
     */
    public CacheEngine getCache() {
        if (mCacheEngine == null) {
            mCacheEngine = new FileCache(this);
        }
        return mCacheEngine;
    }

    /**
     * A new factory is returned on every call; nothing is cached.
     */
    public BeanFactory getBeanFactory() {
        return new BeanFactory();
    }

    public ItemCellFactory getItemCellFactory() {
        return new ItemCellFactory();
    }

    public abstract String getApiRootUrl();

    public void exit() {
        clearBaseConfig(this);
    }

    /**
     * Clears both the memory and disk caches of Fresco, so Fresco must already be initialised, and
     * asks CoreDatabase to drop invalid entries.
     */
    public void clearCacheData() {
        Fresco.getImagePipeline().clearCaches();
        CoreDatabase.get().cache_clear_invalid();
    }

    public int getLoadingRes() {
        return 0;
    }

    public int getMinLoadingRes() {
        return 0;
    }

    protected void initConfig() {

    }

    /**
     * Hook for subclasses; returning null makes initBaseConfig use Fresco's default setup.
     */
    protected ImagePipelineConfig getImagePipelineConfig() {
        return null;
    }

    protected void initAsyncConfig() {
        //初始化参数
        ParamManage.async_params();
    }

    protected void initBaseConfig(Application app) {
        boolean isDebug = this.isDebug();

        StatService.start(this);
        StatService.setDebugOn(isDebug);
        StatService.setOn(this, 16);

        //如果有配置图片网络加载配置
        ImagePipelineConfig config = getImagePipelineConfig();
        if (config != null) {
            Fresco.initialize(getApplicationContext(), config);
        } else {
            Fresco.initialize(getApplicationContext());
        }
    }

    /**
     * For the package "com.example.app" this yields "com.example.app.fileprovider". FileProvider
     * only accepts it when a provider with that authority is declared.
     */
    public String getFileProvider() {
        return this.getPackageName() + ".fileprovider";
    }

    /**
     * Returns null for a null file, a directory or a missing file. From Android N (API 24) up it
     * returns a content URI through FileProvider; below that it returns a plain file URI.
     */
    public Uri getFileUri(File file) {
        if (file == null || !file.isFile() || !file.exists()) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(getApplicationContext(), getFileProvider(), file);
        }
        return Uri.fromFile(file);
    }
}
