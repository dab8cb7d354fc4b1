// Stand-in for androidx.appcompat's AppCompatDelegate: holds the app-wide night mode that every
// AppCompatActivity applies to its configuration, recreating the live ones when it changes.
package androidx.appcompat.app;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class AppCompatDelegate {

    public static final int MODE_NIGHT_FOLLOW_SYSTEM = -1;
    public static final int MODE_NIGHT_UNSPECIFIED = -100;
    public static final int MODE_NIGHT_AUTO_BATTERY = 3;
    public static final int MODE_NIGHT_NO = 1;
    public static final int MODE_NIGHT_YES = 2;

    private static int sDefaultNightMode = MODE_NIGHT_UNSPECIFIED;
    static final ArrayList<WeakReference<AppCompatActivity>> sActivities = new ArrayList<>();

    /**
     * Any int is stored here, unlike AppCompat, which ignores an unknown mode and logs it.
     */
    public static void setDefaultNightMode(int mode) {
        if (sDefaultNightMode == mode) {
            return;
        }
        sDefaultNightMode = mode;
        for (WeakReference<AppCompatActivity> ref : new ArrayList<>(sActivities)) {
            AppCompatActivity activity = ref.get();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                activity.recreate();
            }
        }
    }

    public static int getDefaultNightMode() {
        return sDefaultNightMode;
    }
}
