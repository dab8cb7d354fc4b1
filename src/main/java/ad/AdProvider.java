package ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

import ads.AdListener;
import ads.InterstitialListener;

/**
 * One source of ads (splash, feed, interstitial), set up with its slot params. Each listener
 * callback carries the provider type so the host can tell sources apart.
 */
public abstract class AdProvider {

    /**
     * The app's id at this source, sent with every request.
     */
    public String appId;

    public String getAppId() {
        return appId;
    }

    public abstract int getProviderType();

    /**
     * False when the provider can't be used with these params.
     */
    public abstract boolean init(Context context, Map<String, String> params);

    public abstract boolean isConfigValid(String type, Map<String, String> params);

    /**
     * Whether an ad of the type ("splash", "feed", ...) is loaded and can be shown at once.
     */
    public abstract boolean isReady(String type);

    public abstract void preload(Context context, String type, Map<String, String> params);

    /**
     * Shows the splash inside container; view is the host's own splash view. False when nothing
     * will be shown.
     */
    public abstract boolean openSplash(Activity activity, Map<String, String> params, ViewGroup container, View view, AdListener listener);

    /**
     * Shows one feed ad inside container, using the layouts given by kind ("image", "group").
     */
    public abstract boolean showFeed(Context context, Map<String, String> params, ViewGroup container, Map<String, Integer> layouts, AdListener listener);

    public abstract boolean showInterstitial(Activity activity, Map<String, String> params, boolean isBuildIn, InterstitialListener listener);

    /**
     * Drops what is loaded for the type.
     */
    public abstract void clear(String type);

    public abstract void release();
}
