/*
 * Linear layout whose children can be dragged anywhere with ViewDragHelper and spring back to
 * where the drag began. onInterceptTouchEvent lets the helper decide, and also takes over once the
 * finger moves sideways past the touch slop. onTouchEvent then feeds events to the helper, and
 * computeScroll advances the return animation frame by frame.
 */
package cn.quavatro.xinyu.ui.test;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.customview.widget.ViewDragHelper;

public class MyDragLinearLayout extends LinearLayout {

    public MyDragLinearLayout(Context context) {
        this(context, null);
    }

    public MyDragLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyDragLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The callback captures any child and stores its left and top on capture. On release it
     * settles the child back there and invalidates so computeScroll runs. The clamp methods return
     * the proposed position unchanged, so no bound applies.
     */
    private ViewDragHelper mViewDragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {

        private int mLeft;
        private int mTop;

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return true;
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            super.onViewCaptured(capturedChild, activePointerId);
            mLeft = capturedChild.getLeft();
            mTop = capturedChild.getTop();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            mViewDragHelper.settleCapturedViewAt(mLeft, mTop);
            invalidate();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return top;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return left;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // Positive only when the child is smaller than the layout; the helper uses these
            // ranges when judging whether a move passed the touch slop.
            return getMeasuredHeight() - child.getMeasuredHeight();
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getMeasuredWidth() - child.getMeasuredWidth();
        }
    });

    private float startX;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The helper sees every event first, so its gesture state includes the down event even
        // when interception is decided below.
        boolean intercept = mViewDragHelper.shouldInterceptTouchEvent(ev);

        float moveX = ev.getX();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = moveX;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal travel from the down point is checked here; vertical drags are
                // left to the helper.
                if (Math.abs(moveX - startX) > mViewDragHelper.getTouchSlop()) {
                    intercept = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }

        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mViewDragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this view after the down event.
        return true;
    }

    @Override
    public void computeScroll() {
        if (mViewDragHelper != null && mViewDragHelper.continueSettling(true)) {
            invalidate();
        }
    }
}
