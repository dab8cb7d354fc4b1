/*
 * Scroller that ignores any duration passed to startScroll and always uses its own duration field,
 * which is 1000 ms unless set by the constructor or setDuration.
 */
package app.ui.scroll;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 自定义动画速度
 */
public class DurationScroller extends Scroller {
    /**
     * In milliseconds, as Scroller's own startScroll expects.
     */
    public int duration = 1000;

    public DurationScroller(@NonNull Context context) {
        super(context);
    }

    public DurationScroller(@NonNull Context context, @Nullable Interpolator interpolator) {
        super(context, interpolator);
    }

    public DurationScroller(@NonNull Context context, @Nullable Interpolator interpolator, int duration) {
        super(context, interpolator);
        this.duration = duration;
    }

    public void setDuration(int duration) {
        // Affects only scrolls started later, not one already running.
        this.duration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The caller's duration is discarded; for example, a pager asking for 250 ms still scrolls
        // for this.duration.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }
}
