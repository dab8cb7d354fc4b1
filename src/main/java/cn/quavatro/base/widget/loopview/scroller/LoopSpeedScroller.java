/*
 * Replaces a ViewPager's internal scroller by reflection. The new scroller's startScroll calls
 * ignore the requested duration and use its own fixed time, 1000 ms unless set otherwise. If the
 * private mScroller field cannot be found or written, the exception is printed and the pager keeps
 * its own scroller.
 */
package cn.quavatro.base.widget.loopview.scroller;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class LoopSpeedScroller extends Scroller {

    //默认构造参数
    private int mDuration = 1000;

    public LoopSpeedScroller(Context context) {
        super(context);
    }

    public LoopSpeedScroller setDuration(int duration) {
        mDuration = duration;
        return this;
    }

    public LoopSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public LoopSpeedScroller(Context context, Interpolator interpolator, int duration) {
        this(context, interpolator);
        mDuration = duration;
    }

    /**
     * The duration argument is discarded in favour of mDuration.
     */
    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    public static void setSliderTransformDuration(ViewPager viewPager, int time) {
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            // A null interpolator leaves Scroller on its default interpolation.
            scrollerField.set(viewPager, new LoopSpeedScroller(viewPager.getContext(), null, time));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
