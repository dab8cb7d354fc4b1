/*
 * Holds, for each download key, the listeners waiting on a task and delivers events to them on the
 * main thread. Every add, remove and dispatch is posted to one main-looper Handler, so the map is
 * touched only on the main thread and operations run in the order they were posted. The service
 * posts events from its worker thread and clears the key when a task ends, and destory drops
 * pending posts and listeners.
 */
package cn.quavatro.base.core.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class DownloadTaskEventBus {

    private static DownloadTaskEventBus mDownloadTaskEvent;

    /**
     * 任务回调接口
     */
    interface Callback {
        void onCallback(IDownloadCallback callback);
    }

    private Handler mHandler;
    private HashMap<String, ArrayList<IDownloadCallback>> mCallback;

    public static DownloadTaskEventBus get() {
        if (mDownloadTaskEvent == null) {
            mDownloadTaskEvent = new DownloadTaskEventBus();
        }
        return mDownloadTaskEvent;
    }

    /**
     * Removes every pending post, including undelivered events, and drops the map; the singleton
     * stays and recreates both lazily on next use.
     */
    public static void destory() {
        if (mDownloadTaskEvent != null) {
            if (mDownloadTaskEvent.mHandler != null) {
                mDownloadTaskEvent.mHandler.removeCallbacksAndMessages(null);
                mDownloadTaskEvent.mHandler = null;
            }
            if (mDownloadTaskEvent.mCallback != null) {
                mDownloadTaskEvent.mCallback.clear();
                mDownloadTaskEvent.mCallback = null;
            }
        }
    }

    private DownloadTaskEventBus() {
    }

    private HashMap<String, ArrayList<IDownloadCallback>> getCallback() {
        if (mCallback == null) {
            mCallback = new HashMap<>();
        }
        return mCallback;
    }

    private Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }

    /**
     * 添加任务回调事件侦听
     */
    public void addCallback(String key, IDownloadCallback listener) {
        getHandler().post(() -> {
            if (listener == null || TextUtils.isEmpty(key)) {
                return;
            }
            ArrayList<IDownloadCallback> callbacks = getCallback().get(key);
            if (callbacks == null) {
                callbacks = new ArrayList<>();
            }
            // The same listener instance is added only once per key; repeats are ignored.
            if (!callbacks.contains(listener)) {
                callbacks.add(listener);
            }
            getCallback().put(key, callbacks);
        });
    }

    /**
     * 移除指定下载任务的事件监听
     */
    public void removeCallback(String key) {
        getHandler().post(() -> {
            if (TextUtils.isEmpty(key)) {
                return;
            }
            getCallback().remove(key);
        });
    }

    public void forEachCallback(String key, Callback action) {
        getHandler().post(() -> {
            // Reads the field directly so that no empty map is created after destory; events for a
            // key with no listeners are dropped.
            if (mCallback == null) {
                return;
            }
            ArrayList<IDownloadCallback> callbacks = mCallback.get(key);
            if (action == null || callbacks == null) {
                return;
            }
            for (IDownloadCallback callback : callbacks) {
                if (callback != null) {
                    try {
                        // A listener that throws is logged, and the others still receive the
                        // event.
                        action.onCallback(callback);
                    } catch (Exception ex) {
                        Log.e("DownloadTaskEventBus", "callback failed for key: " + key, ex);
                    }
                }
            }
        });
    }
}
