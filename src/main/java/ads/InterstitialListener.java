package ads;

import android.view.View;

import ad.InterstitialDefaults;
import media.MediaStatus;

/**
 * Callbacks of an interstitial or rewarded ad. Besides the slot events of {@link AdListener} it
 * reports the reward, load progress and the end of the ad. Every callback has a default.
 */
public interface InterstitialListener extends AdListener {

    /**
     * The ad granted its reward; position 0 is a fully watched ad. True when handled.
     */
    default boolean onAdReward(int type, int position, AdResult result) {
        return false;
    }

    /**
     * An ad event; event 0 is a fully watched ad. True when handled.
     */
    default boolean onAdEvent(int type, int event, AdResult data) {
        return onAdReward(type, event, data);
    }

    default boolean onViewEvent(View view, int eventType) {
        return InterstitialDefaults.handleDefault(this, view, eventType);
    }

    default boolean onViewClick(View view, int id) {
        return onViewEvent(view, id);
    }

    default void onAdLoaded(int type) {
    }

    default void onAdProgress(int type, long progress) {
        onAdTick(type, progress);
    }

    default void onAdClosed(int type, boolean isAutomatic) {
        onAdClose(type);
    }

    default void onAdFinished(int type) {
    }

    default void onLoadStart(int type) {
    }

    default void onLoadError(int code, String message) {
        onAdError(code, message);
    }

    default void onProgress(int type, long progress) {
        onAdProgress(type, progress);
    }

    default boolean onRewardEarned(int type, int amount, RewardInfo info) {
        return false;
    }

    default void onRewardClosed(int type) {
        onAdClosed(type, false);
    }

    default void onStateChanged(int type, boolean success) {
    }

    default void onPresent(int index) {
        onShow(index);
    }

    default void onFailed(int index, String message) {
        onError(index, message);
    }

    default boolean onStatusChange(int index, int status, MediaStatus mediaStatus) {
        return false;
    }
}
