package ads;

import android.app.Activity;
import android.content.Context;

/**
 * Loads and shows the rewarded video. No ad network is built into this app, so nothing preloads and
 * a show request reports a load error to its listener.
 */
public class RewardMediaManager {
    private static final RewardMediaManager INSTANCE = new RewardMediaManager();

    public static RewardMediaManager getInstance() {
        return INSTANCE;
    }

    public void preload(Context context) {
        AdManager.getInstance().load(context, "reward");
    }

    public void show(Activity activity, boolean isBuildIn, InterstitialListener listener) {
        if (listener == null) return;
        listener.onLoadError(AdManager.TYPE_REWARD, AdManager.NO_AD);
    }
}
