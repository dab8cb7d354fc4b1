/*
 * Holds static, empty callbacks, one per activity lifecycle stage, including pre and post variants
 * for start, resume, pause, save, stop and destroy, plus post variants for create and restart.
 * Each takes the observer and the activity, and the create, restore and save stages also take a
 * Bundle. Because every body is empty, a call has no effect whatever is passed, including null
 * arguments.
 */
package app.lifecycle2;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.ha.protocol.lifecycle.LifecycleObserver;

/**
 * No-op default implementations of the lifecycle observer callbacks.
 */
public final class LifecycleHooks {
    /**
     * The class keeps no state and every method is static, so an instance is never needed to call
     * any of them.
     */
    public LifecycleHooks() {
    }

    /**
     * The state Bundle is ignored, so a null state on a first creation is acceptable here.
     */
    public static void onCreate(LifecycleObserver observer, Activity activity, Bundle state) {
    }

    public static void onStart(LifecycleObserver observer, Activity activity) {
    }

    public static void onResume(LifecycleObserver observer, Activity activity) {
    }

    public static void onRestoreState(LifecycleObserver observer, Activity activity, Bundle state) {
    }

    public static void onPause(LifecycleObserver observer, Activity activity) {
    }

    public static void onStop(LifecycleObserver observer, Activity activity) {
    }

    public static void onDestroy(LifecycleObserver observer, Activity activity) {
    }

    /**
     * The outgoing bundle is left unchanged, so nothing is added to saved state from this hook.
     */
    public static void onSaveState(LifecycleObserver observer, Activity activity, Bundle bundle) {
    }

    public static void onRestart(LifecycleObserver observer, Activity activity) {
    }

    public static void onPostResume(LifecycleObserver observer, Activity activity) {
    }

    /**
     * Post variants take the same arguments as their plain counterparts and are equally empty, so
     * calling either order is harmless.
     */
    public static void onPostCreate(LifecycleObserver observer, Activity activity, Bundle state) {
    }

    public static void onPreStart(LifecycleObserver observer, Activity activity) {
    }

    public static void onPreResume(LifecycleObserver observer, Activity activity) {
    }

    public static void onPrePause(LifecycleObserver observer, Activity activity) {
    }

    public static void onPreSaveState(LifecycleObserver observer, Activity activity, Bundle outState) {
    }

    public static void onPreStop(LifecycleObserver observer, Activity activity) {
    }

    public static void onPreDestroy(LifecycleObserver observer, Activity activity) {
    }

    public static void onPostStart(LifecycleObserver observer, Activity activity) {
    }

    public static void onPostSaveState(LifecycleObserver observer, Activity activity, Bundle outState) {
    }

    public static void onPostPause(LifecycleObserver observer, Activity activity) {
    }

    public static void onPostStop(LifecycleObserver observer, Activity activity) {
    }

    public static void onPostDestroy(LifecycleObserver observer, Activity activity) {
    }

    public static void onPostRestart(LifecycleObserver observer, Activity activity) {
    }
}
