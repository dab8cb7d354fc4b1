package ads;

import android.view.View;

/**
 * Default handling of ad listener events that a listener passes on unchanged.
 */
public final class AdListenerDefaults {

    private AdListenerDefaults() {
    }

    /**
     * A touch on the ad view is left to the ad itself: it is never consumed by the listener.
     */
    public static boolean handleTouch(AdListener listener, View view, int type) {
        return false;
    }
}
