package ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

/**
 * A third-party ad platform (its SDK) that can show splash, feed and reward ads. Each ad call
 * takes the slot's params ("id" is the slot id); the app id is set before init.
 */
public abstract class MediaPlatform {

    private String appId;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * The platform's type, reported to the listeners as their position.
     */
    public abstract int getPlatform();

    public abstract boolean init(Context context, Map<String, String> params);

    /**
     * True when the slot params have what the ad type ("splash", "feed", "reward") needs.
     */
    public abstract boolean isConfigValid(String type, Map<String, String> params);

    public abstract void preload(Context from, String type, Map<String, String> params);

    public abstract boolean isAdReady(String type);

    public abstract boolean showSplashAd(Activity activity, Map<String, String> params, ViewGroup container, View hideView, MediaListener listener);

    /**
     * Shows a feed ad in the container with the layouts given by kind ("image", "group", "video");
     * false when none is ready.
     */
    public abstract boolean showFeedAd(Context activity, Map<String, String> params, ViewGroup container, Map<String, Integer> layout, MediaListener listener);

    public abstract boolean showRewardAd(Activity activity, Map<String, String> params, boolean server, RewardListener listener);

    public abstract void destroyAd(String type);

    public abstract void release();
}
