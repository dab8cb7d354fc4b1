package ads;

/**
 * Callbacks of an ad shown by a {@link MediaPlatform}. They are an {@link AdListener}'s slot
 * events under the names the platforms report them with; the position is the platform's type.
 */
public interface MediaListener extends AdListener {

    /**
     * The ad was clicked; isApp tells an app download from a plain page.
     */
    default void onAdClick(int position, boolean isApp) {
        onClick(position, isApp);
    }

    default void onAdShow(int position) {
        onShow(position);
    }
}
