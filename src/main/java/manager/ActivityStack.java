package manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import cn.quavatro.core.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's live activities in creation order, kept by registering as the application's activity
 * lifecycle callbacks. The last entry is the top activity.
 */
public class ActivityStack implements Application.ActivityLifecycleCallbacks {

    public final List<Activity> activities = new ArrayList<>();

    public synchronized Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public synchronized boolean hasActivity() {
        return !activities.isEmpty();
    }

    /**
     * The topmost live activity of exactly that class, or null.
     */
    public synchronized Activity findActivity(Class<? extends Activity> clazz) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).getClass() == clazz) {
                return activities.get(i);
            }
        }
        return null;
    }

    /**
     * Forgets the tracked activities. Once the user has refused or revoked consent (撤回隐私授权 says
     * the app then exits) they are finished as well; with consent the open pages go on running, as
     * the puzzle page resets the app while it opens.
     */
    public synchronized void clear() {
        if (!BaseApplication.getInstance().getLauncher().isPermissionAgreed()) {
            for (Activity activity : new ArrayList<>(activities)) {
                activity.finish();
            }
        }
        activities.clear();
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        // A resumed activity is the one on top, even when it was created before others or was
        // forgotten by clear while it stayed open.
        activities.remove(activity);
        activities.add(activity);
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
