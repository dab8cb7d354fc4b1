/*
 * Lottie view whose selected state drives its animation: selecting plays the animation, while
 * deselecting cancels any running playback and jumps back to frame 0. The flag lives in its own
 * field, and isSelected reports that field.
 */
package cn.quavatro.xinyu.common.widget.lottie;

import android.content.Context;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;

public class TabAnimationView extends LottieAnimationView {

    private boolean mSelected;

    public TabAnimationView(Context context) {
        super(context);
    }

    public TabAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isSelected() {
        return mSelected;
    }

    @Override
    public void setSelected(boolean select) {
        // Repeated calls with the same state return early, so a selection animation that is
        // running is not restarted.
        if (mSelected == select) {
            return;
        }
        mSelected = select;
        try {
            if (isAnimating()) {
                cancelAnimation();
            }
            if (!mSelected) {
                setFrame(0);
            } else {
                // Speed is forced positive before playing, so a reversed speed left on the view
                // still animates toward the selected look.
                if ((mSelected && getSpeed() < 0) || (!mSelected && getSpeed() > 0)) {
                    reverseAnimationSpeed();
                }
                playAnimation();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
