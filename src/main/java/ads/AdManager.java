package ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * Entry point of the app's ad slots ("splash", "interstitial", "reward"). No ad network is built
 * into this app, so no slot ever loads: a splash request returns false so that the splash screen
 * carries on without an ad, and an interstitial or rewarded request reports an error to its
 * listener.
 */
public class AdManager {
    public static final int TYPE_SPLASH = 0;
    public static final int TYPE_INTERSTITIAL = 1;
    public static final int TYPE_REWARD = 2;

    public static final String NO_AD = "暂无广告";

    private static final AdManager INSTANCE = new AdManager();

    /**
     * Slots whose ad is loaded and not yet shown; stays empty while no ad network is present.
     */
    private final Set<String> loaded = new HashSet<>();
    private Context context;

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
    }

    /**
     * Asks for an ad in the slot. Without an ad network nothing is loaded.
     */
    public void load(Context context, String slot) {
        init(context);
    }

    public boolean isLoaded(String slot) {
        return loaded.contains(slot);
    }

    /**
     * Shows the splash ad inside the container. Returns false when there is none to show.
     */
    public boolean showSplashAd(Activity activity, String adUnitId, View container, AdListener listener) {
        return isLoaded("splash");
    }

    public void showInterstitial(Activity activity, boolean isBuildIn, InterstitialListener listener) {
        if (listener != null) {
            listener.onAdError(TYPE_INTERSTITIAL, NO_AD);
        }
    }

    public void showRewardAd(Activity activity, boolean isBuildIn, InterstitialListener listener) {
        if (listener != null) {
            listener.onAdError(TYPE_REWARD, NO_AD);
        }
    }

    /**
     * Drops whatever the slot holds.
     */
    public void close(String slot) {
        loaded.remove(slot);
    }
}
