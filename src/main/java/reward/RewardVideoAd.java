/*
 * Wraps one ByteDance rewarded-video slot as both the loader's callback and the playing video's
 * callback. load asks the SDK for a video unless one is loading or held; onRewardVideoAdLoad
 * stores it and, if show was called meanwhile, plays it for the waiting activity. show takes the
 * stored video and clears it, so each video is shown once. The server flag of the latest load or
 * show travels with the reward event.
 */
package reward;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import java.lang.ref.WeakReference;

import ads.RewardListener;

/**
 * The ByteDance rewarded video of one slot. A loaded video is shown once; show without a loaded
 * video loads one and shows it as soon as it arrives. Events reach the listener under platform 1.
 */
public class RewardVideoAd implements TTAdNative.RewardVideoAdListener, TTRewardVideoAd.RewardAdInteractionListener {

    public static final int PLATFORM = 1;

    public final String codeId;
    public RewardListener listener;
    public TTRewardVideoAd ad;
    /**
     * Set while a request is in flight, so repeated load or show calls start no second request.
     */
    public boolean loading;
    public boolean server;
    // The activity waiting to show the video that is loading.
    public WeakReference<Activity> pendingShow;

    public RewardVideoAd(String codeId) {
        this.codeId = codeId;
    }

    public RewardVideoAd setListener(RewardListener listener) {
        this.listener = listener;
        return this;
    }

    public boolean isReady() {
        return ad != null;
    }

    public void load(Context context, boolean server) {
        this.server = server;
        if (loading || ad != null) {
            return;
        }
        loading = true;
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setAdLoadType(TTAdLoadType.LOAD)
                .build();
        // The application context keeps the loader from holding the activity.
        TTAdSdk.getAdManager().createAdNative(context.getApplicationContext()).loadRewardVideoAd(slot, this);
    }

    public void show(Activity activity, boolean server) {
        this.server = server;
        if (ad == null) {
            // If a load is already running, only the waiting activity is replaced and the running
            // load serves it.
            pendingShow = new WeakReference<>(activity);
            load(activity, server);
            return;
        }
        TTRewardVideoAd shown = ad;
        // A video plays once; the next show loads a new one.
        ad = null;
        // Set before showing, so the show, close, playback-error and reward events of this video
        // reach the listener.
        shown.setRewardAdInteractionListener(this);
        shown.showRewardVideoAd(activity);
    }

    public void destroy() {
        ad = null;
        listener = null;
        pendingShow = null;
    }

    @Override
    public void onError(int code, String message) {
        loading = false;
        // Dropping the waiting activity keeps a later successful load from starting playback
        // unasked.
        pendingShow = null;
        if (listener != null) {
            listener.onAdError(PLATFORM, message);
        }
    }

    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd loaded) {
        loading = false;
        ad = loaded;
        if (listener != null) {
            listener.onRewardLoaded(PLATFORM);
        }
        Activity activity = pendingShow == null ? null : pendingShow.get();
        pendingShow = null;
        // A finishing activity, or one already collected, gets no video; the video stays stored
        // for the next show.
        if (activity != null && !activity.isFinishing()) {
            show(activity, server);
        }
    }

    @Override
    public void onAdShow() {
        if (listener != null) {
            listener.onAdShow(PLATFORM);
        }
    }

    @Override
    public void onAdClose() {
        if (listener != null) {
            listener.onAdClose(PLATFORM);
        }
    }

    @Override
    public void onVideoError() {
        if (listener != null) {
            listener.onAdError(PLATFORM, "视频播放失败");
        }
    }

    @Override
    public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
        if (listener != null) {
            listener.onRewardVerify(PLATFORM, isRewardValid, server);
        }
    }
}
