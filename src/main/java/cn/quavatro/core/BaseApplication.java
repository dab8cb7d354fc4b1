/*
 * Base Application that serves as its own AppLauncher callback. onCreate publishes the static
 * instance before startCallbacks, because the launcher reads isDebug through getInstance.
 * Subclasses supply the image loader, the API callback and extra URL handlers. This class lazily
 * builds a page cache and an image loader and drops both on every onTrimMemory, then lets the
 * launcher decide whether to reset core state. The current-activity helpers read the launcher's
 * activity stack.
 */
package cn.quavatro.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import app.api.ApiClient;

import app.storage.Cache;

import cn.quavatro.base.BaseApp;
import cn.quavatro.base.bean.common.BaseBean;
import cn.quavatro.core.component.web.ui.CustomWebActivity;
import cn.quavatro.core.widget.adapter.cell.ItemCell;

import filecache.FileStore;
import filecache.LruPageCache;

import app.storage.BackupFileSource;

import app.image2.ImageLoader;

import java.util.List;

import app.manager.ServiceLocator;

import app.mapping.BeanClassMapper;
import app.mapping.CellClassMapper;

import app.util.Resolver;

import app.router.UrlRouter;

/**
 * core base Application
 */
public abstract class BaseApplication extends BaseApp implements AppLauncher.LaunchCallback {

    /**
     * Assigned in onCreate; getInstance returns null before that.
     */
    public static BaseApplication instance;

    public final AppLauncher launcher = new AppLauncher(this);
    public ImageLoader resourceCache;
    public Cache pageCache;

    /**
     * get current application instance
     *
     * @return current instance
     */
    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * Resets core state through the launcher at TRIM_MEMORY_COMPLETE, then clears setup state and the
     * tracked activities; the global context stays, and the open pages go on running unless consent
     * is refused (see ActivityStack.clear).
     */
    public void init() {
        this.launcher.initSdk(this);
    }

    /**
     * get current activity
     *
     * @return current activity
     */
    public Activity getCurrentActivity() {
        // Reads the stack that startCallbacks registered as lifecycle callbacks.
        return this.getLauncher().getActivityTracker().getTopActivity();
    }

    /**
     * current activity or application context
     *
     * @return context
     */
    public Context getActivityOrAppContext() {
        // Falls back to the application context when no activity is tracked, so callers always get
        // a non-null Context.
        Context context = getCurrentActivity();
        if (context == null) {
            context = this.getApplicationContext();
        }
        return context;
    }

    public FragmentActivity getCurrentFragmentActivity() {
        Activity activity = getCurrentActivity();
        // Returns null both when there is no current activity and when the top one is not a
        // FragmentActivity.
        if (activity != null && activity instanceof FragmentActivity) {
            return (FragmentActivity) activity;
        }
        return null;
    }

    public AppLauncher getLauncher() {
        return this.launcher;
    }

    public Cache getPageCache() {
        // Built on first use and rebuilt after onTrimMemory has set the field back to null.
        if (this.pageCache == null) {
            synchronized (this) {
                if (this.pageCache == null) {
                    this.pageCache = this.createPageCache();
                }
            }
        }
        return this.pageCache;
    }

    public long getCacheSize() {
        // A new FileStore is created on every call, over the directory that the registered
        // BackupFileSource reports for the app context.
        FileStore fileStore = new FileStore(ServiceLocator.get(BackupFileSource.class).getDirectory(this.getApplicationContext()));
        return fileStore.size();
    }

    public ImageLoader getResourceCache() {
        // Created by the subclass on first use; onTrimMemory releases it and nulls the field, so
        // the next call creates a fresh one.
        if (this.resourceCache == null) {
            this.resourceCache = this.createResourceCache();
        }
        return this.resourceCache;
    }

    abstract public ImageLoader createResourceCache();

    abstract public ApiClient.Callback createCallback();

    abstract public void registerExtraCells(List<UrlRouter.UrlHandler> resolvers);

    public String getPushChannelId(String defaultChannelId) {
        // For package "a.b" this returns "mipush_a.b_default".
        return "mipush_" + this.getPackageName() + "_default";
    }

    public boolean isDebug() {
        return true;
    }

    /**
     * Null hosts return false; the name itself and its subdomains match.
     */
    public boolean isOwnHost(String host) {
        // "m.sitehost.example" matches through endsWith, while "xsitehost.example" does not,
        // because the leading dot is required.
        return (host != null && (host.equals("sitehost.example") || host.endsWith(".sitehost.example")));
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before startCallbacks, which calls getInstance().isDebug().
        BaseApplication.instance = this;

        this.launcher.startCallbacks(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // 内存不足，清除资源管理器
        if (this.resourceCache != null) {
            this.resourceCache.release();
            this.resourceCache = null;
        }

        // 内存不足，清除检查页面缓存
        if (this.pageCache != null) {
            this.pageCache.clear();
            // Nulled so that getPageCache builds a new cache on the next call.
            this.pageCache = null;
        }

        this.launcher.initCoreOnTrim(this, level);
    }

    public void flushPageCache() {
        // Goes through getPageCache, so a cache dropped by trimming is recreated before it is
        // enabled.
        this.getPageCache().setEnabled(true);
    }

    public Cache createPageCache() {
        // Factory called by getPageCache whenever no cache exists, including after a trim;
        // subclasses can override it to supply a different Cache.
        return new LruPageCache(10, new FileStore(null));
    }

    public void registerBeanTypes(List<Resolver<Integer, Class<? extends BaseBean>>> resolvers) {
        // Appends the default bean mapper to the caller's list; overrides can add more resolvers.
        resolvers.add(new BeanClassMapper());
    }

    public void registerItemCells(List<Resolver<Integer, Class<? extends ItemCell>>> resolvers) {
        resolvers.add(new CellClassMapper());
    }

    public boolean openWebPage(Context context, String url, boolean forceCustom) {
        // Only opens CustomWebActivity when forceCustom is true; the return value equals
        // forceCustom, so false means nothing was opened here.
        if (forceCustom) {
            CustomWebActivity.start(context, url);
        }
        return forceCustom;
    }
}
