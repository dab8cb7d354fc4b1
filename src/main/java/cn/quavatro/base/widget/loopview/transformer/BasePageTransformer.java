package cn.quavatro.base.widget.loopview.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public abstract class BasePageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float position) {
        // Each position goes to exactly one handler: -1 and 0 count as left, 1 counts as right,
        // and anything past ±1 (e.g. -1.2 or 2) counts as invisible.
        if (position < -1) { // [-INFINITY,-1)
            // This page is way off-screen to the left.
            handleInvisiblePage(view, position);
        } else if (position <= 0) { // [-1,0]
            handleLeftPage(view, position);
        } else if (position <= 1) { // (0,1]
            handleRightPage(view, position);
        } else { // (1,+INFINITY)
            // This page is way off-screen to the right.
            handleInvisiblePage(view, position);
        }
    }
    /**
     * Handle invisible page
     *
     * @param view     page
     * @param position delta
     */
    public abstract void handleInvisiblePage(View view, float position);
    /**
     * Handle the left page
     */
    public abstract void handleLeftPage(View view, float position);

    /**
     * Handle the right page
     */
    public abstract void handleRightPage(View view, float position);
}
