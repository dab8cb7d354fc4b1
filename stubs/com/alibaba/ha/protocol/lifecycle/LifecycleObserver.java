/* Stand-in for the Alibaba crash/performance SDK (com.alibaba.ha): its activity lifecycle observer interface; nothing is reported. */
package com.alibaba.ha.protocol.lifecycle;

import android.app.Activity;
import android.os.Bundle;

public interface LifecycleObserver {
    void onCreate(Activity activity, Bundle state);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);
}
