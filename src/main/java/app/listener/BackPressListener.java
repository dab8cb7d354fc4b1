/*
 * Dialog button listener that makes the activity act as if back were pressed, on whichever button
 * it is attached to.
 */
package app.listener;

import android.app.Activity;
import android.content.DialogInterface;

import java.lang.ref.WeakReference;

public class BackPressListener implements DialogInterface.OnClickListener {
    /**
     * Weak, so an open dialog does not keep a finished activity in memory; null when built with no
     * activity.
     */
    public final WeakReference<Activity> activityRef;

    public BackPressListener(Activity activity) {
        this.activityRef = activity == null ? null : new WeakReference<>(activity);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Does nothing once the activity has been collected.
        Activity activity = activityRef == null ? null : activityRef.get();
        if (activity != null) {
            activity.onBackPressed();
        }
    }
}
