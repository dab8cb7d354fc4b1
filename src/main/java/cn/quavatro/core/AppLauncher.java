/*
 * Drives app startup and teardown for the Application. startCallbacks reads the stored consent
 * flag, install time and night mode from the "application_info" preferences. It then fires the
 * LaunchCallback hooks through preInitUmeng, notifyPreInit, notifyPostInit and initUmeng, handing
 * some of them to TaskExecutor. The stored consent flag decides how far the Umeng SDK is set up:
 * without consent only preInit runs, and acceptPrivacy later finishes the sequence. initCore gives
 * the callback onCoreInit before it releases the shared managers and caches, and both initSdk and
 * initCoreOnTrim go through it.
 */
package cn.quavatro.core;

import log.Logger;

import app.account.AccountManager;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;

import cn.quavatro.core.bean.user.UserToken;

import com.umeng.commonsdk.UMConfigure;

import app.display.DisplayUtils;

import events.EventBusHelper;

import app.resources.AppContext;

import manager.ActivityStack;
import app.storage.CacheManager;
import app.manager.DialogManager;
import app.manager.ServiceLocator;
import manager.StartupTasks;
import manager.TaskExecutor;

import memory.MemoryCache;

import app.adapter.CellRegistry;

import state.AppSetup;

/**
 * core launcher
 */
public class AppLauncher {

    /**
     * Hooks fire only when a callback was passed in. In a consented main process onPreInit and
     * onPostInit run on the calling thread, while onMainInit and onUmengInit are handed to
     * TaskExecutor.execute.
     */
    public interface LaunchCallback {

        void onPreInit(@NonNull Context context);

        void onMainInit(@NonNull Context context);

        void onUmengInit(@NonNull Context context);

        void onPostInit(@NonNull Context context);

        /**
         * level is TRIM_MEMORY_COMPLETE when reached through initSdk, or the system trim level (at
         * least TRIM_MEMORY_UI_HIDDEN) when reached through initCoreOnTrim.
         */
        void onCoreInit(@NonNull Context context, int level);
    }

    /**
     * Registered as activity lifecycle callbacks in startCallbacks; BaseApplication reads the top
     * activity from it, and initSdk clears it.
     */
    public final ActivityStack activityTracker = new ActivityStack();

    /**
     * May be null; every dispatch method checks it before calling.
     */
    public final LaunchCallback callback;

    /**
     * In-memory copy of the "agree_permission" preference: loaded in startCallbacks, then updated
     * by acceptPrivacy and rejectPrivacy together with the stored value.
     */
    public boolean permissionAgreed;

    /**
     * Wall-clock millis of the first startCallbacks, persisted under "install_at" so later
     * launches report the same value.
     */
    public long installTime;

    public AppLauncher(LaunchCallback callback) {
        this.callback = callback;
    }

    /**
     * initCore runs first, while the shared managers still exist for onCoreInit. Setup state and the
     * activity stack are cleared after it; the global context stays for the pages still open.
     */
    public void initSdk(@NonNull Application application) {
        this.initCore(application, ComponentCallbacks2.TRIM_MEMORY_COMPLETE);

        AppSetup.reset();

        this.activityTracker.clear();

        AppContext.exit();
    }

    public ActivityStack getActivityTracker() {
        return this.activityTracker;
    }

    public long getInstallTime() {
        return this.installTime;
    }

    public SharedPreferences getPreferences() {
        // startCallbacks calls AppContext.init before the first call here.
        return AppContext.get().getSharedPreferences("application_info", Context.MODE_PRIVATE);
    }

    public UserToken getUserToken() {
        return AccountManager.getInstance().getUserToken();
    }


    /**
     * permission agreed status
     *
     * @return status
     */
    public boolean isPermissionAgreed() {
        return this.permissionAgreed;
    }

    /**
     * callback when first init
     *
     * @param application current
     */
    public final void startCallbacks(@NonNull Application application) {
        // Must come first, because getPreferences at the next steps reads through
        // AppContext.get().
        AppContext.init(application);

        application.registerActivityLifecycleCallbacks(this.activityTracker);
        // BaseApplication.onCreate sets the static instance before calling this method, so
        // getInstance is not null here.
        Logger.setEnabled(BaseApplication.getInstance().isDebug());

        SharedPreferences spf = this.getPreferences();
        this.permissionAgreed = spf.getBoolean("agree_permission", false);
        this.installTime = spf.getLong("install_at", 0);
        // The stored default of 0 means first launch; for example, a start at 1700000000000 stores
        // that value, and every later start reads it back unchanged.
        if (this.installTime < 1) {
            this.installTime = System.currentTimeMillis();
            spf.edit().putLong("install_at", this.installTime).apply();
        }
        // Restores the mode saved by setNightMode, defaulting to MODE_NIGHT_NO.
        AppCompatDelegate.setDefaultNightMode(spf.getInt("night_mode", AppCompatDelegate.MODE_NIGHT_NO));

        if (this.permissionAgreed) {
            // 已经同意授权
            String processName = DisplayUtils.getProcessName(application);
            // Full init only when the process name equals the package name; a secondary process
            // such as "pkg:remote" takes the else branch.
            if (application.getPackageName().equals(processName)) {
                UMConfigure.preInit(application.getApplicationContext(), null, null);
                UMConfigure.setProcessEvent(true);
                this.preInitUmeng(application);
                TaskExecutor.getInstance().execute(() -> this.notifyInit(application));
                this.notifyPostInit(application);
                TaskExecutor.getInstance().execute(() -> this.initUmengSdk(application));
            } else {
                // 非主进程，为 WebView 设置独立的数据目录
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && processName != null) {
                    // From API 28 Android requires separate WebView data directories for processes
                    // that use WebView, so the process name becomes the suffix.
                    WebView.setDataDirectorySuffix(processName);
                }
            }
        } else {
            // Without consent this runs in every process: only preInit, onPreInit and onMainInit;
            // onPostInit and the full Umeng init wait for acceptPrivacy.
            UMConfigure.preInit(application.getApplicationContext(), null, null);
            UMConfigure.setProcessEvent(true);
            this.preInitUmeng(application);
            TaskExecutor.getInstance().execute(() -> this.notifyInitNoAgree(application));
        }
    }

    /**
     * call when app started
     *
     * @param context current context
     */
    public void notifyPreInit(@NonNull Context context) {
        // Despite the method name, this forwards to onMainInit; onPreInit is fired by
        // preInitUmeng.
        if (this.callback != null) {
            this.callback.onMainInit(context);
        }
    }

    /**
     * call before ui initiate
     *
     * @param context current App context
     */
    public void initUmeng(@NonNull Context context) {
        // Full SDK init as a phone device, with SDK logging following the app's debug flag.
        UMConfigure.init(context.getApplicationContext(), UMConfigure.DEVICE_TYPE_PHONE, null);
        UMConfigure.setLogEnabled(BaseApplication.getInstance().isDebug());

        if (this.callback != null) {
            this.callback.onUmengInit(context);
        }
    }

    public void preInitUmeng(@NonNull Context context) {

        // preInit completed
        if (this.callback != null) {
            this.callback.onPreInit(context);
        }
    }

    /**
     * call before ui initiate
     *
     * @param context current App context
     */
    public void notifyPostInit(@NonNull Context context) {
        // global initiate
        if (this.callback != null) {
            this.callback.onPostInit(context);
        }
    }

    /**
     * initiate core status
     *
     * @param context application
     */
    public void initCore(@NonNull Context context, int level) {
        // The callback runs before the releases below, so onCoreInit still sees the managers and
        // caches intact.
        if (this.callback != null) {
            this.callback.onCoreInit(context, level);
        }
        // init core status
        EventBusHelper.getDefault().release();
        EventBusHelper.clearCaches();
        DialogManager.release();
        CellRegistry.release();
        AppSetup.clear();
        MemoryCache.clear();

        ServiceLocator.clear();
        TaskExecutor.release();
        CacheManager.clear();
        StartupTasks.clear();
    }

    /**
     * initiate core status on trim
     *
     * @param application application
     * @param level       trim memory level
     */
    public void initCoreOnTrim(@NonNull Application application, int level) {
        // Lower levels are ignored: for example RUNNING_LOW (10) does nothing, while UI_HIDDEN
        // (20), BACKGROUND (40) and COMPLETE (80) reset core state.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            this.initCore(application, level);
        }
    }

    /**
     * set no agree privacy
     */
    public void rejectPrivacy(Application application) {
        // The refusal is stored before initSdk tears down state, so the next startCallbacks takes
        // the no-consent branch.
        this.permissionAgreed = false;
        this.getPreferences().edit().putBoolean("agree_permission", false).apply();
        this.initSdk(application);
    }

    public void setNightMode(int mode) {
        // Applied at once and persisted, so startCallbacks restores the same mode on the next
        // launch.
        AppCompatDelegate.setDefaultNightMode(mode);
        this.getPreferences().edit().putInt("night_mode", mode).apply();
    }

    /**
     * set agree privacy
     */
    public final void acceptPrivacy(Context context) {
        // Completes what the no-consent path skipped: onPostInit on the calling thread and the
        // full Umeng init on TaskExecutor. No process-name check is made here.
        this.permissionAgreed = true;
        this.getPreferences().edit().putBoolean("agree_permission", true).apply();
        this.notifyPostInit(context);
        TaskExecutor.getInstance().execute(() -> this.initUmengSdkWithContext(context));
    }

    public final void initUmengSdk(Application application) {
        this.initUmeng(application);
    }

    public final void initUmengSdkWithContext(Context context) {
        this.initUmeng(context);
    }

    /**
     * Both notifyInit and notifyInitNoAgree end in notifyPreInit, so the consent and no-consent
     * paths fire the same onMainInit hook.
     */
    public final void notifyInit(Application application) {
        this.notifyPreInit(application);
    }

    public final void notifyInitNoAgree(Application application) {
        this.notifyPreInit(application);
    }

}
