// Stand-in for RxAndroid 3's io.reactivex.rxjava3.android.schedulers.AndroidSchedulers (RxJava 3).
package io.reactivex.rxjava3.android.schedulers;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;

public final class AndroidSchedulers {

    private static final Scheduler MAIN_THREAD = Schedulers.from(new Handler(Looper.getMainLooper())::post);

    private AndroidSchedulers() {
    }

    /**
     * Runs work on the main Looper through a Handler.
     */
    public static Scheduler mainThread() {
        return MAIN_THREAD;
    }
}
