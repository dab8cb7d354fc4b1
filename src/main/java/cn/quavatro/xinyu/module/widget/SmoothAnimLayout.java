/*
 * Slides the whole layout vertically between fully shown (translationY 0) and fully raised
 * (translationY equal to minus its own height), driven by drags, flings and direct calls. A drag
 * only counts when it begins inside the view tagged "sal_touch_view". onInterceptTouchEvent feeds
 * the down event to a GestureDetectorCompat and takes the event stream once a vertical drag is
 * confirmed, after which onTouchEvent drives onScroll and onFling. A release or fling calls
 * snapToEdge, which animates to the nearer edge and tells the listener when the layout returns to
 * 0. currentTranslationY is shared state: every animation starts from it, it gates listener calls,
 * and a running animation blocks all touch handling.
 */
package cn.quavatro.xinyu.module.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;

import cn.quavatro.xinyu.R;

import app.manager.ServiceLocator;

import resource.ClickGuard;

public class SmoothAnimLayout extends FrameLayout implements GestureDetector.OnGestureListener {
    public GestureDetectorCompat gestureDetector;
    public SmoothAnimListener smoothListener;
    public ObjectAnimator translationAnimator;
    public Interpolator interpolator;
    /**
     * Last translation applied through setTranslationY(float, boolean); smoothTranslateTo animates
     * from this value, so it must match the real translation before an animation starts.
     */
    public float currentTranslationY;
    /**
     * Count of consecutive qualifying vertical MOVE events seen in onInterceptTouchEvent; reaching
     * 2 makes the layout intercept.
     */
    public int moveCount;
    public int animDuration;
    /**
     * Pixel bounds used in onMeasure; without attributes maxHeight is Integer.MAX_VALUE (no cap)
     * and minHeight is 0.
     */
    public int maxHeight;
    public int minHeight;

    public Scroller scroller;
    public View touchView;
    /**
     * Set on each down event; while false, onInterceptTouchEvent ignores the rest of that gesture.
     */
    public boolean touchOnTarget;
    public float lastX, lastY;
    /**
     * Raw Y of the down event minus the translation at that moment, so onScroll keeps the same
     * point of the layout under the finger.
     */
    public float touchOffsetY;
    /**
     * Measured height of this layout; the lowest allowed translation is its negative.
     */
    public int contentHeight;

    public SmoothAnimLayout(@NonNull Context context) {
        super(context);
        initAttributes(context, null);
    }

    public SmoothAnimLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public SmoothAnimLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Defaults are 180 ms animations, no max height and min height 0, and XML attributes override
     * them. Long press is disabled because GestureDetector stops reporting scrolls once a long
     * press fires, which would freeze a slow drag.
     */
    public final void initAttributes(Context context, AttributeSet attrs) {
        animDuration = 180;
        maxHeight = Integer.MAX_VALUE;
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SmoothAnimLayout);
            animDuration = array.getInteger(R.styleable.SmoothAnimLayout_smooth_anim_duration, 180);
            minHeight = array.getDimensionPixelSize(R.styleable.SmoothAnimLayout_smooth_min_height, 0);
            maxHeight = array.getDimensionPixelSize(R.styleable.SmoothAnimLayout_smooth_max_height, Integer.MAX_VALUE);
            array.recycle();
        }
        gestureDetector = new GestureDetectorCompat(context, this);
        gestureDetector.setIsLongpressEnabled(false);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetContentHeight(h);
    }

    /**
     * currentTranslationY is synced with the real translation first because smoothTranslateTo
     * starts from that field. Then the layout slides to the new top edge, so each size change,
     * including the first layout, raises it fully. Example: a first layout with height 500
     * animates the translation from 0 to -500.
     */
    public final void resetContentHeight(int height) {
        contentHeight = height;
        currentTranslationY = getTranslationY();
        smoothTranslateTo(-contentHeight, true);
    }

    /**
     * 手势松开时
     */
    public final void snapToEdge(float currentY) {
        // The edge is chosen by integer half of contentHeight. With contentHeight 600, currentY
        // -350 goes up to -600, while -250 returns to 0.
        if (-currentY > contentHeight / 2) {
            smoothTranslateTo(-contentHeight, true);
        } else {
            smoothTranslateTo(0, true);
            if(smoothListener!=null){
                // Within a pixel of 0 there is almost nothing to animate, so the listener is told
                // at once; otherwise the call is delayed by animDuration so it lands when the
                // slide ends.
                if(currentY > -1){
                    smoothListener.onSettled();
                }else{
                    postDelayed(this::notifySettled, animDuration);
                }
            }
        }
    }

    /**
     * Only posted from snapToEdge, after it has checked that smoothListener is set.
     */
    public final void notifySettled(){
        smoothListener.onSettled();
    }

    /**
     * Y轴平移
     */
    public void smoothTranslateTo(float y, boolean animated) {
        // A zero-distance request falls through to the immediate branch. Any running animator is
        // cancelled first so two animators never drive the translation at once.
        if (animated && Math.abs(y - currentTranslationY) > 0) {
            if (translationAnimator != null) {
                translationAnimator.cancel();
            }
            // The property name makes ObjectAnimator call setAnimTranslationY by reflection on
            // each frame.
            translationAnimator = ObjectAnimator
                    .ofFloat(this, "animTranslationY", currentTranslationY, y)
                    .setDuration(animDuration);
            // Created once and reused by later animations.
            if (interpolator == null) {
                interpolator = new DecelerateInterpolator();
            }
            translationAnimator.setInterpolator(interpolator);
            translationAnimator.start();
        } else {
            if (translationAnimator != null) {
                translationAnimator.cancel();
            }
            setTranslationY(y, true);
        }
    }

    /**
     * Animation frames arrive here without clamping. Renaming this method breaks the animator,
     * which finds it by the name "animTranslationY".
     */
    public void setAnimTranslationY(float y) {
        setTranslationY(y, false);
    }

    @Override
    public void onDetachedFromWindow() {
        // Cancelling stops a running animator from updating a detached view; clearing the field
        // makes the next smoothTranslateTo build a fresh one.
        if (translationAnimator != null) {
            translationAnimator.cancel();
        }
        translationAnimator = null;
        super.onDetachedFromWindow();
    }

    @Override
    public void setTranslationY(float y) {
        // Routes every outside translation change through the clamp to the range
        // -contentHeight..0.
        this.setTranslationY(y, true);
    }

    public void setTranslationY(float y, boolean limit) {
        if (limit) {
            // Example: with contentHeight 600, y 40 becomes 0 and y -900 becomes -600.
            y = Math.min(0, Math.max(-contentHeight, y));
        }
        super.setTranslationY(y);
        // The view always moves, but currentTranslationY is updated and the listener called only
        // for changes of at least 0.001 px.
        if (Math.abs(currentTranslationY - y) < 0.001) return;
        currentTranslationY = y;
        if (smoothListener != null) {
            smoothListener.onTranslationChanged(y, currentTranslationY, -contentHeight, -minHeight);
        }
    }

    public void setSmoothListener(SmoothAnimListener smoothListener) {
        this.smoothListener = smoothListener;
    }

    public SmoothAnimListener getSmoothListener() {
        return smoothListener;
    }


    @Override
    public boolean onDown(MotionEvent e) {
        // Runs for each down event, whether it is fed from onInterceptTouchEvent or onTouchEvent.
        // Returning touchOnTarget makes onTouchEvent return false for downs outside touchView, so
        // this view does not claim those gestures.
        touchOffsetY = e.getRawY() - getTranslationY();
        // The hit test uses raw screen coordinates through ClickGuard's isPointInView; with no
        // tagged view, no gesture is on target.
        touchOnTarget = touchView != null && ServiceLocator.get(ClickGuard.class).isPointInView(touchView, e.getRawX(), e.getRawY());
        return touchOnTarget;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent downEvent, MotionEvent currentEvent, float scrollX, float scrollY) {
        // 竖直方向移动，限制顶部y=0
        setTranslationY(currentEvent.getRawY() - touchOffsetY);
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent downEvent, MotionEvent currentEvent, float velocityX, float velocityY) {
        // The Scroller only projects where a fling would stop; it never moves the view.
        if (scroller == null) {
            scroller = new Scroller(getContext());
        }
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        // X bounds of 0..0 and Y bounds of -contentHeight..0 clamp the projected end to the valid
        // range, so the edge is chosen by where the throw would land rather than by the release
        // point. Example: at -200 with contentHeight 600, a strong upward fling projects to -600
        // and snaps up.
        scroller.fling(0, (int) getTranslationY(), (int) velocityX, (int) velocityY, 0, 0, -contentHeight, 0);
        snapToEdge(scroller.getFinalY());
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Multi-touch gestures and events during an animation are left to the children.
        if (ev.getPointerCount() != 1 || (translationAnimator != null && translationAnimator.isRunning())) {
            return false;
        }
        // After a down that missed touchView, no later event of that gesture is intercepted.
        if (ev.getActionMasked() != MotionEvent.ACTION_DOWN && !touchOnTarget) {
            return false;
        }
        boolean intercept = false;
        float nextX = ev.getRawX(), nextY = ev.getRawY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The down event must reach the detector here, because when a child takes the down
                // this view's onTouchEvent never sees it. That call sets touchOffsetY and
                // touchOnTarget.
                if (gestureDetector != null) {
                    gestureDetector.onTouchEvent(ev);
                }
                moveCount = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // diffH holds the vertical distance and diffV the horizontal one since the
                // previous event.
                float diffH = Math.abs(nextY - lastY), diffV = Math.abs(nextX - lastX);
                // 可移动区域 && y轴移动大于 && 属于纵向移动
                if (touchOnTarget && diffH >= 1  && diffH > diffV) {
                    // 首次移动超过触摸阈值时直接拦截
                    if (moveCount == 0 && diffH > ViewConfiguration.getTouchSlop()) {
                        moveCount = 2;
                    } else {
                        moveCount++;
                    }
                } else {
                    moveCount = 0;
                }
                // Interception needs one first move beyond touch slop, or two consecutive
                // vertical-dominant moves of at least a pixel. Any other move resets the count.
                intercept = moveCount >= 2;
                break;
        }
        // These are stored for every event that passes the early returns, so distances are
        // measured per event, not from the down point.
        lastX = nextX;
        lastY = nextY;
        return intercept;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Searched again on each child change so touchView follows the tagged view.
        // findViewWithTag also checks nested descendants and this layout itself.
        touchView = findViewWithTag("sal_touch_view");
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        touchView = findViewWithTag("sal_touch_view");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getPointerCount() != 1 || (translationAnimator != null && translationAnimator.isRunning())) {
            return false;
        }
        boolean consume = gestureDetector != null ? gestureDetector.onTouchEvent(event) : super.onTouchEvent(event);
        // A fling handled inside the detector call has already started an animator, so this
        // release snap only runs when no animation is under way. After a plain drag it snaps from
        // currentTranslationY.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && (translationAnimator == null || !translationAnimator.isStarted())) {
            snapToEdge(currentTranslationY);
        }
        return consume;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The height becomes an AT_MOST limit clamped between minHeight and maxHeight, and
        // minHeight wins if the two conflict. Example: an offered 2000 with max 1200 and min 300
        // gives at most 1200; an offered 200 gives at most 300.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Math.max(Math.min(maxHeight, height), minHeight), MeasureSpec.AT_MOST));
    }

    public interface SmoothAnimListener {
        /**
         * @param animateTrans 当前动画到达的位置
         * @param currentTrans 当前到达的位置
         * @param minTrans 最小移动距离
         * @param maxTrans 最大移动距离
         */
        void onTranslationChanged(float animateTrans, float currentTrans, float minTrans, float maxTrans);

        /**
         * Called when a snap sends the layout back to translation 0, either at once or after
         * animDuration.
         */
        void onSettled();
    }
}
