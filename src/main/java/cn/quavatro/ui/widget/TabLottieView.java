package cn.quavatro.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.quavatro.xinyu.common.widget.lottie.TabAnimationView;

/**
 * Lottie tab icon whose animation comes from an asset name or a url, and whose selected state
 * can also be set without playing, for states restored from data rather than tapped.
 */
public class TabLottieView extends TabAnimationView {

    private String animationName;
    private String animationUrl;
    private String cacheKey;

    public TabLottieView(Context context) {
        super(context);
    }

    public TabLottieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabLottieView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The animation asset to show. The Lottie stand-in parses no file, so the view keeps showing
     * its own image.
     */
    public void setAnimation(String assetName) {
        animationName = assetName;
        animationUrl = null;
    }

    /**
     * The animation to download, cached under cacheKey.
     */
    public void setAnimationFromUrl(String url, String cacheKey) {
        animationUrl = url;
        this.cacheKey = cacheKey;
        animationName = null;
    }

    /**
     * Selecting with animate plays the icon's animation; without it the state changes and any
     * playback is stopped at once.
     */
    public void setSelected(boolean selected, boolean animate) {
        super.setSelected(selected);
        if (!animate && isAnimating()) {
            cancelAnimation();
        }
    }
}
