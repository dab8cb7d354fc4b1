package ads;

/**
 * Callbacks of a rewarded video of a {@link MediaPlatform}: besides the slot events (shown,
 * closed, error) it hears when the video has loaded and whether the reward was granted.
 */
public interface RewardListener extends MediaListener {

    default void onRewardLoaded(int position) {
    }

    /**
     * The video was watched far enough for its reward; valid tells whether the reward counts,
     * server whether the platform verifies it on the server.
     */
    default void onRewardVerify(int position, boolean valid, boolean server) {
    }
}
