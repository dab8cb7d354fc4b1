/*
 * Implements a vertical container whose height the user drags between a collapsed height and the
 * full content height. The first measure after construction or after a child is added or removed
 * finds the content height (mMaxHeight) and sets the lower bound (mMinHeight) to the smaller of
 * that and the base height. Touch moves feed setViewHeight, which clamps the height, writes it
 * into the layout params and tells a weakly held listener. On release, an ObjectAnimator drives
 * the same setter through the property name "viewHeight" toward the content height or the base
 * height. Every child is laid out at the same padded top-left origin, so children overlap.
 */
package cn.quavatro.xinyu.common.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.quavatro.base.utills.SystemUtil;
import cn.quavatro.xinyu.R;

import java.lang.ref.WeakReference;

public class SlideLayoutBak extends ViewGroup {
    /**
     * Height in pixels to settle at when collapsed.
     */
    private int mBaseHeight;
    /**
     * Lower clamp for setViewHeight, computed in onMeasure as min(mMaxHeight, mBaseHeight).
     */
    private int mMinHeight;
    /**
     * Content height in pixels and upper clamp; a value below 1 tells onMeasure to recompute it.
     */
    private int mMaxHeight;
    /**
     * Current height, reported as the measured height and to the listener.
     */
    private int mHeight;
    /**
     * Height and raw screen Y at the start of a gesture; each move is measured against these.
     */
    private int mInitHeight;
    private float mInitRawY;
    private boolean mIsCanSlide;
    /**
     * Held weakly so the view does not keep the listener alive; it is dropped on detach or once
     * the referent is gone.
     */
    private WeakReference<SlideChangeListener> mSlideListenerReference;


    public static interface SlideChangeListener {
        /**
         * Called after each real height change with the new height, the content height and the
         * base height, all in pixels.
         */
        void onSlideChange(final int height, final int maxHeight, final int baseHeight);
    }

    public SlideLayoutBak(Context context) {
        super(context);
        init(context, null);
    }

    public SlideLayoutBak(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SlideLayoutBak(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {
        mBaseHeight = SystemUtil.dip2px(context, 100);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SlideLayoutBak);
            // Without the attribute the base height stays at 100dp.
            mBaseHeight = typedArray.getDimensionPixelSize(R.styleable.SlideLayoutBak_slide_base_height, mBaseHeight);
            typedArray.recycle();
        }
        mIsCanSlide = true;
    }

    public void setSlideChangeListener(SlideChangeListener slideChangeListener) {
        // Clears the old reference first, so a replaced listener gets no further calls.
        if (mSlideListenerReference != null) mSlideListenerReference.clear();
        mSlideListenerReference = new WeakReference<>(slideChangeListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mSlideListenerReference != null) mSlideListenerReference.clear();
        mSlideListenerReference = null;
        super.onDetachedFromWindow();
    }

    @Override
    public void onViewAdded(View child) {
        // Zeroing the content height makes the next onMeasure recompute the bounds and reset
        // mHeight to the collapsed height.
        mMaxHeight = 0;
        if (getLayoutParams() != null)
            getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onViewRemoved(View child) {
        mMaxHeight = 0;
        if (getLayoutParams() != null)
            getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the content is no taller than the base height there is nothing to slide, but the
        // gesture is still consumed.
        if (mMinHeight == mMaxHeight) return true;
        // While sliding is off, the start point keeps following the finger so no jump occurs
        // later. Any ACTION_UP or ACTION_CANCEL turns sliding back on, so setCanSlide(false) lasts only until the
        // current gesture ends.
        if (!mIsCanSlide) {
            mInitRawY = event.getRawY();
            mInitHeight = getHeight();
            if (event.getActionMasked() == MotionEvent.ACTION_UP
                    || event.getActionMasked() == MotionEvent.ACTION_CANCEL) mIsCanSlide = true;
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                mInitRawY = event.getRawY();
                mInitHeight = getHeight();
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                // Positive diff means the finger moved up, which grows the view: start at 300px
                // and move up 50px gives setViewHeight(350), clamped to mMaxHeight.
                float diff = mInitRawY - event.getRawY();
                setViewHeight((int) (mInitHeight + diff));
                if ((diff > 0 && mHeight == mMaxHeight) || (diff < 0 && mHeight == mMinHeight))
                    return true;
            }
            break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                float diff = mInitRawY - event.getRawY();
                ObjectAnimator animator = null;
                // Thresholds are raw pixels from the gesture start. Up more than 120 goes to the
                // content height; up 1 to 120, or down more than 120, goes to the base height;
                // down 1 to 120 goes back to the content height; no movement starts no animation.
                // For example, up 80px collapses, and down 60px expands.
                if (diff > 120) {
                    animator = ObjectAnimator.ofInt(this, "viewHeight", mHeight, mMaxHeight);
                } else if (diff > 0 || diff < -120) {
                    animator = ObjectAnimator.ofInt(this, "viewHeight", mHeight, mBaseHeight);
                } else if (diff < 0) {
                    animator = ObjectAnimator.ofInt(this, "viewHeight", mHeight, mMaxHeight);
                }
                if (animator != null) animator.setDuration(180).start();
            }
            break;
        }
        return true;
    }


    /**
     * Clamps into [mMinHeight, mMaxHeight], with mMinHeight applied first: with min 100 and max
     * 500, 650 gives 500 and 40 gives 100. Needs non-null layout params. It returns early with no
     * layout request or callback when the clamped value equals mHeight.
     */
    public int setViewHeight(int height) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = Math.min(mMaxHeight, Math.max(mMinHeight, height));
        if (mHeight == layoutParams.height) return mHeight;
        mHeight = layoutParams.height;
        requestLayout();
        if (mSlideListenerReference != null) {
            SlideChangeListener callback = mSlideListenerReference.get();
            if (callback != null) {
                callback.onSlideChange(mHeight, mMaxHeight, mBaseHeight);
            } else {
                // The listener was collected, so later calls skip the lookup.
                mSlideListenerReference = null;
            }
        }
        return layoutParams.height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Content height is the tallest visible child plus its vertical margins, plus vertical
        // padding. For children 400 and 250 tall with 10px top and bottom padding, that is 420;
        // with a 300px base, min and current height both become 300.
        if (mMaxHeight < 1) {
            // 首次测量，获取高度
            mMaxHeight = 0;
            final int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) continue;
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                mMaxHeight = Math.max(mMaxHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            }
            mMaxHeight += getPaddingTop() + getPaddingBottom();
            mMinHeight = mHeight = Math.min(mMaxHeight, mBaseHeight);
        }else {
            final int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) continue;
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            }
        }
        // Width is the spec size whatever the mode; height ignores the spec and is always mHeight.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        int curLeft = getPaddingLeft();
        int curTop = getPaddingTop();
        // Children do not stack; each starts at the padding corner plus its own margins, and
        // content below mHeight lies outside the view's bounds.
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            child.layout(curLeft + lp.leftMargin, curTop + lp.topMargin, curLeft + lp.leftMargin + child.getMeasuredWidth(), curTop + lp.topMargin + child.getMeasuredHeight());
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams lp) {
        // Only this class's LayoutParams pass, which the casts in onMeasure and onLayout rely on;
        // any others are converted below.
        return lp instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        // Margin values from the source are kept only when it already carries margins.
        if (lp instanceof MarginLayoutParams) return new LayoutParams((MarginLayoutParams) lp);
        return new LayoutParams(lp);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }


    public void setCanSlide(boolean canSlide) {
        mIsCanSlide = canSlide;
    }

    /**
     * When mMinHeight equals mMaxHeight, isExpand and isNormal both return true.
     */
    public boolean isExpand() {
        return mHeight == mMaxHeight;
    }

    public boolean isNormal() {
        return mHeight == mMinHeight;
    }
    /**
     * Children show their pressed state at once instead of waiting to see whether the touch
     * becomes a scroll.
     */
    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    /**
     * Adds nothing to MarginLayoutParams; the subclass exists so checkLayoutParams can tell this
     * container's params apart.
     */
    public static class LayoutParams extends MarginLayoutParams {

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

}
