/*
 * Frame layout whose height follows a vertical drag: moving the finger up grows it, moving it down
 * shrinks it, clamped between 100 and 300 dp. On release, a move of more than 50 px animates to
 * the maximum when upward or the minimum when downward, over 120 ms. Each animated value goes
 * through onAnimationUpdate into changeViewSize. Smaller moves leave the dragged height.
 * dispatchTouchEvent and onMeasure only add logging.
 */
package cn.quavatro.xinyu.ui.test;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.quavatro.base.ContextHolder;
import cn.quavatro.base.core.log.ELog;
import cn.quavatro.base.utills.SystemUtil;

public class TestFrameLayout extends FrameLayout implements ValueAnimator.AnimatorUpdateListener {

    private PointF mPoint = new PointF();
    /**
     * The limits are converted from dp once per instance, using the context from ContextHolder.
     */
    private int mMaxHeight = SystemUtil.dip2px(ContextHolder.getContext(), 300);
    private int mMinHeight = SystemUtil.dip2px(ContextHolder.getContext(), 100);
    private int mBaseLine = SystemUtil.dip2px(ContextHolder.getContext(), 200);
    private int mBaseHeight;

    public TestFrameLayout(@NonNull Context context) {
        super(context);
    }

    public TestFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TestFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ELog.w("dispatchTouchEvent:" + ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen Y is stored because the view's own coordinates shift as its height
                // changes during the drag. The height at the down event is the base for the whole
                // gesture.
                mPoint.set(event.getX(), event.getRawY());
                mBaseHeight = getHeight();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: a base of 600 px and a finger moved up 150 px ask for 750 px, which is
                // then clamped to the 300 dp maximum.
                changeViewSize(0, mBaseHeight + (mPoint.y - event.getRawY()));
                break;
            case MotionEvent.ACTION_UP:
                int finalHeight = changeViewSize(0, mBaseHeight + (mPoint.y - event.getRawY()));
                ValueAnimator valueAnimator = null;
                float offset = mPoint.y - event.getRawY();
                // The threshold is in raw pixels, not dp.
                if (offset > 50) {
                    valueAnimator = ValueAnimator.ofInt(finalHeight, mMaxHeight);
                } else if (offset < -50) {
                    valueAnimator = ValueAnimator.ofInt(finalHeight, mMinHeight);
                }
                if (valueAnimator != null) {
                    valueAnimator.addUpdateListener(this);
                    valueAnimator.setDuration(120).start();
                }
                break;
        }

        // Consuming every event keeps the move and up events coming after the down.
        return true;
    }

    private int changeViewSize(float widthSize, float heightSize) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Clamped between the min and max heights. It needs the layout params a parent assigns, so
        // the view must be attached.
        layoutParams.height = (int) Math.min(mMaxHeight, Math.max(mMinHeight, heightSize));
        requestLayout();
        return layoutParams.height;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator was built with ofInt, so the value is an Integer.
        int changeSize = (int) animation.getAnimatedValue();
        changeViewSize(0, changeSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ELog.w("onMeasure");
    }
}
