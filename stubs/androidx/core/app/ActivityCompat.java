// Stand-in for androidx.core's ActivityCompat: the Activity calls that the app makes, handed to the framework.
package androidx.core.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.Map;

public class ActivityCompat extends ContextCompat {

    protected ActivityCompat() {
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        // Calls the framework method directly, which needs API 23; the library returns false below
        // that level.
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void startActivity(Activity activity, Intent intent, Bundle options) {
        activity.startActivity(intent, options);
    }

    public static void setEnterSharedElementCallback(Activity activity, SharedElementCallback callback) {
        // Only start, end and mapping events reach the callback; the library's wrapper also
        // forwards rejected elements, snapshot capture and creation, and elements arrived.
        activity.setEnterSharedElementCallback(callback != null ? new FrameworkCallback(callback) : null);
    }

    public static void setExitSharedElementCallback(Activity activity, SharedElementCallback callback) {
        activity.setExitSharedElementCallback(callback != null ? new FrameworkCallback(callback) : null);
    }

    /** Hands the framework's shared element events to an AndroidX callback. */
    private static final class FrameworkCallback extends android.app.SharedElementCallback {
        private final SharedElementCallback callback;

        FrameworkCallback(SharedElementCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSharedElementStart(List<String> names, List<View> elements, List<View> snapshots) {
            callback.onSharedElementStart(names, elements, snapshots);
        }

        @Override
        public void onSharedElementEnd(List<String> names, List<View> elements, List<View> snapshots) {
            callback.onSharedElementEnd(names, elements, snapshots);
        }

        @Override
        public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
            callback.onMapSharedElements(names, sharedElements);
        }
    }
}
