package splashad;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The splash screen's ad slot: the ad unit to ask for and the skip button that counts the ad
 * down. Once an ad is shown, {@link #bind} frames it with the splash art and the bottom logo.
 */
public class SplashAd {
    private final String adUnitId;
    private final TextView skipView;
    private ViewGroup container;
    private ImageView logoView;

    public SplashAd(String adUnitId, TextView skipView) {
        this.adUnitId = adUnitId;
        this.skipView = skipView;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public TextView getSkipView() {
        return skipView;
    }

    /**
     * Puts the splash art behind the ad and the logo along the bottom; with fullScreen the ad
     * covers the whole container and no logo is added.
     */
    public void bind(ViewGroup container, int splashRes, int bottomLogoRes, boolean fullScreen) {
        this.container = container;
        if (splashRes != 0) {
            container.setBackgroundResource(splashRes);
        }
        if (!fullScreen && bottomLogoRes != 0) {
            logoView = new ImageView(container.getContext());
            logoView.setImageResource(bottomLogoRes);
            logoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            container.addView(logoView, params);
        }
        if (skipView != null) {
            skipView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes the logo out again and hides the skip button.
     */
    public void release() {
        if (container != null && logoView != null) {
            container.removeView(logoView);
        }
        logoView = null;
        container = null;
        if (skipView != null) {
            skipView.setVisibility(View.GONE);
        }
    }
}
