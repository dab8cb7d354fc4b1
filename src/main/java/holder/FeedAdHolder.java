/*
 * Binds one TTNativeAd to a view inflated from a host layout. The constructor looks up four child
 * views, any of which may be missing and is then skipped. bindData fills the texts and clears the
 * pictures container before a subclass's bindMedia fills it, and bindInteraction registers the
 * view with the SDK. Click and show callbacks from the SDK reach the MediaListener, when there is
 * one, tagged with PLATFORM.
 */
package holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.ArrayList;
import java.util.List;

import ads.MediaListener;
import cn.quavatro.xinyu.R;

/**
 * The view of one ByteDance feed ad, inflated from the layout the host gives: title,
 * description, a pictures container and the action button. Clicks and shows reach the listener
 * under platform 1.
 */
public abstract class FeedAdHolder {

    public static final int PLATFORM = 1;

    public final View view;
    public final TextView titleText;
    public final TextView descText;
    public final ViewGroup imageContainer;
    public final TextView buttonText;
    public final MediaListener listener;

    public FeedAdHolder(LayoutInflater inflater, int layoutId, ViewGroup container, MediaListener listener) {
        // With attachToRoot false, the view is not added to container here; container only
        // supplies layout parameters, so the caller must add view itself.
        this.view = inflater.inflate(layoutId, container, false);
        this.titleText = view.findViewById(R.id.title);
        this.descText = view.findViewById(R.id.desc);
        this.imageContainer = view.findViewById(R.id.image_container);
        this.buttonText = view.findViewById(R.id.button);
        this.listener = listener;
    }

    public void bindData(Context context, TTNativeAd ad) {
        if (titleText != null) {
            titleText.setText(ad.getTitle());
        }
        if (descText != null) {
            descText.setText(ad.getDescription());
        }
        if (buttonText != null) {
            buttonText.setText(ad.getButtonText());
        }
        if (imageContainer != null) {
            // Clearing first means a holder rebound to another ad does not keep the previous ad's
            // pictures. bindMedia runs only when the container exists, so subclasses can use
            // imageContainer without a null check.
            imageContainer.removeAllViews();
            bindMedia(context, ad);
        }
    }

    /**
     * Puts the ad's pictures or video into the pictures container.
     */
    public abstract void bindMedia(Context context, TTNativeAd ad);

    /**
     * The whole view and the button count as clicks on the ad.
     */
    public void bindInteraction(Context context, TTNativeAd ad) {
        List<View> clickViews = new ArrayList<>();
        clickViews.add(view);
        List<View> creativeViews = new ArrayList<>();
        if (buttonText != null) {
            creativeViews.add(buttonText);
        }
        // The cast needs the layout's root to be a ViewGroup. Clicks on the body and on the button
        // both end in onClick.
        ad.registerViewForInteraction((ViewGroup) view, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View clicked, TTNativeAd nativeAd) {
                onClick(nativeAd);
            }

            @Override
            public void onAdCreativeClick(View clicked, TTNativeAd nativeAd) {
                onClick(nativeAd);
            }

            @Override
            public void onAdShow(TTNativeAd nativeAd) {
                if (listener != null) {
                    listener.onAdShow(PLATFORM);
                }
            }
        });
    }

    private void onClick(TTNativeAd ad) {
        if (listener != null) {
            // The second argument is true unless the SDK reports interaction type 4.
            listener.onAdClick(PLATFORM, ad.getInteractionType() != 4);
        }
    }
}
