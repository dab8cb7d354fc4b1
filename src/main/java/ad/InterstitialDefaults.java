package ad;

import android.view.View;

import ads.InterstitialListener;

/**
 * Default handling of interstitial view events that a listener passes on unchanged.
 */
public final class InterstitialDefaults {

    private InterstitialDefaults() {
    }

    /**
     * A view event on the interstitial is left to the ad itself: it is never consumed.
     */
    public static boolean handleDefault(InterstitialListener listener, View view, int eventType) {
        return false;
    }
}
