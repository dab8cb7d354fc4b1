package media;

import android.app.Activity;
import android.content.Context;

import ads.AdManager;
import ads.InterstitialListener;

/**
 * The debug menu's view of the ad platforms. No ad platform is built into this app, so none is
 * initialized and a rewarded video request fails at once.
 */
public class MediaAdManager {
    private static final MediaAdManager INSTANCE = new MediaAdManager();

    public static MediaAdManager getInstance() {
        return INSTANCE;
    }

    /**
     * Whether the platform of the given type started; no platform is present.
     */
    public boolean isInitialized(int platform) {
        return false;
    }

    public void loadRewardAd(Context context, String slot) {
        AdManager.getInstance().load(context, slot);
    }

    public void showRewardAd(Activity activity, boolean isBuildIn, InterstitialListener listener) {
        if (listener != null) {
            listener.onFailed(AdManager.TYPE_REWARD, AdManager.NO_AD);
        }
    }
}
