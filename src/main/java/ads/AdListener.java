package ads;

import android.view.View;

/**
 * Callbacks of an ad slot (splash, feed or interstitial). The position is the slot's provider
 * type. Every callback has a default, so a listener implements only the events it handles.
 */
public interface AdListener {

    /**
     * The slot is about to run; a splash host decides here whether to show an ad at all.
     */
    default void onAdStart() {
    }

    /**
     * A touch on the ad view; true when the listener consumed it.
     */
    default boolean onAdTouch(View view, int type) {
        return AdListenerDefaults.handleTouch(this, view, type);
    }

    default void onAdShow(int position, boolean isExpired) {
    }

    /**
     * Remaining display time of a counted-down ad, in milliseconds.
     */
    default void onAdTick(int position, long time) {
    }

    default void onAdClose(int position) {
    }

    /**
     * The slot had no ad to show or failed to show it.
     */
    default void onAdError(int position, String message) {
    }

    default void onAdRelease(int type) {
    }

    /**
     * The ad was clicked; isApp tells an app download from a plain page.
     */
    default void onClick(int type, boolean isApp) {
    }

    default void onShow(int type) {
        onAdShow(type, false);
    }

    default void onTick(int type, long remain) {
        onAdTick(type, remain);
    }

    default void onDismissed(int type) {
        onAdClose(type);
    }

    default void onError(int type, String message) {
        onAdError(type, message);
    }
}
