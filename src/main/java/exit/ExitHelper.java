package exit;

import android.os.SystemClock;

/**
 * Double press to exit: the first back press only arms the exit, a second one within two
 * seconds allows it.
 */
public class ExitHelper {

    public static final long EXIT_WINDOW = 2000L;

    private long lastPress;

    public boolean tryExit() {
        long now = SystemClock.elapsedRealtime();
        if (lastPress > 0 && now - lastPress < EXIT_WINDOW) {
            lastPress = 0;
            return true;
        }
        lastPress = now;
        return false;
    }
}
