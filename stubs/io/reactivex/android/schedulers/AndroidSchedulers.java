// Stand-in for RxAndroid 2's io.reactivex.android.schedulers.AndroidSchedulers (RxJava 2).
package io.reactivex.android.schedulers;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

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
