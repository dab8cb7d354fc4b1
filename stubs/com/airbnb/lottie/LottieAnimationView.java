// Stand-in for Lottie's com.airbnb.lottie.LottieAnimationView. No animation file is parsed: the view shows its
// fallback image (the ImageView's own drawable) at the level of the frame it stands at, and playing an
// animation ends at once on its last frame (1), or on frame 0 when played backwards.
package com.airbnb.lottie;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LottieAnimationView extends ImageView {

    private float speed = 1f;
    private int frame;
    private boolean animating;

    public LottieAnimationView(Context context) {
        super(context);
    }

    public LottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LottieAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * With no composition there are no frames to run through, so playback is over as soon as it
     * starts.
     */
    public void playAnimation() {
        animating = false;
        setFrame(speed < 0 ? 0 : 1);
    }

    public void cancelAnimation() {
        animating = false;
    }

    public boolean isAnimating() {
        return animating;
    }

    public void setFrame(int frame) {
        this.frame = frame;
        setImageLevel(frame);
    }

    public int getFrame() {
        return frame;
    }

    public float getSpeed() {
        return speed;
    }

    public void reverseAnimationSpeed() {
        speed = -speed;
    }
}
