/*
 * Turns a stream of MotionEvents into a multi-finger gesture of scaling, rotation and translation,
 * and reports each kind through a MultiTouchListener. For every event, onTouchEvent computes the
 * focus (average pointer position), the span (from the average absolute deviation) and the angle
 * (the line between the first two counted pointers), then stores them in the public fields that
 * the getters turn into per-move deltas. A gesture begins only after span or focus has moved past
 * slop thresholds taken from ViewConfiguration, or at once if one was already running when the
 * finger set changed. The return value of onBegin decides whether the gesture actually runs. Each
 * DOWN, POINTER_DOWN or POINTER_UP ends the current gesture and resets the baselines, while
 * ACTION_MOVE updates the current values, fires callbacks and then rolls current into previous.
 */
package cn.quavatro.xinyu.test;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * @Description: 多点触控手势识别：缩放、旋转、平移
 */
public class MultiTouchGestureDetector {
    public static final String TAG = "MultiTouchGestureDetector";
    public static final int FULL_CIRCLE_DEGREES = 360;
    public static final float DEFAULT_SCALE = 1f;
    public static final float DEFAULT_PIVOT_X = 0;
    public static final float DEFAULT_PIVOT_Y = 0;

    // Span是所有点的焦点到各个手指的平均距离
    public float currentSpan;
    public float previousSpan;
    public float initialSpan;
    // focus:焦点
    public float focusX;
    public float focusY;
    public float prevFocusX;
    public float prevFocusY;
    public float initialFocusX;
    public float initialFocusY;
    public float currentAngle;
    public float previousAngle;
    public long startTime;
    public long eventTime;
    public boolean inProgress;

    public final MultiTouchListener listener;
    // 用来判断是否是移动，用户体验的临界值
    public int touchSlopSquare;
    // 用来判断span放大缩小，用户体验的临界值
    public int spanSlop;

    public final Context context;

    public MultiTouchGestureDetector(Context context, MultiTouchListener listener) {
        this.context = context;
        this.listener = listener;
        final ViewConfiguration config = ViewConfiguration.get(context);
        final int touchSlop = config.getScaledTouchSlop();
        // Squared so that focus movement can be compared with a squared distance, without a square
        // root.
        touchSlopSquare = touchSlop * touchSlop;
        // The span must change by twice the touch slop before a gesture starts; for example, a
        // slop of 8 px gives a spanSlop of 16.
        spanSlop = config.getScaledTouchSlop() * 2;
    }

    public long getEventTime(){
        return this.eventTime;
    }

    public float getFocusX() { return this.focusX; }

    public float getFocusY() { return this.focusY; }

    public float getFocusDeltaX() { return this.focusX - this.prevFocusX; }

    public float getFocusDeltaY() { return this.focusY - this.prevFocusY; }

    /**
     * Degrees the finger line turned since the previous move; positive when the 0 to 360 angle
     * grew.
     */
    public float getAngleDelta() { return this.currentAngle - this.previousAngle; }

    /**
     * Ratio of the span between consecutive moves, for example 200 to 220 gives 1.1. A single
     * finger has a span of 0, so the guard returns 1 instead of dividing by zero.
     */
    public float getScaleFactor() { return this.previousSpan > 0.0F ? this.currentSpan / this.previousSpan : 1.0F; }

    /**
     * startTime is reset on each processed move, so inside a callback this is the time since the
     * previous move, or since onBegin.
     */
    public long getTimeDelta() { return this.eventTime - this.startTime; }

    public boolean isInProgress() { return this.inProgress; }


    /** 多点触控事件 **/
    public boolean onTouchEvent(MotionEvent event) {
        // Recorded first so that listeners called from onEnd below already see this event's time.
        this.eventTime = event.getEventTime();
        final int action = event.getActionMasked();
        final int pointerCount = event.getPointerCount();
        final boolean streamComplete = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        // Any gesture is ended on DOWN, UP or CANCEL. UP and CANCEL return early because no
        // fingers remain, while DOWN falls through to set fresh baselines.
        if (action == MotionEvent.ACTION_DOWN || streamComplete) {
            if (this.inProgress) {
                this.listener.onEnd(this);
                this.inProgress = false;
            }
            if (streamComplete) {
                return true;
            }
        }
        // isDown：触点发生变化（按下、新增或抬起一根手指）
        // isPointerUp：有一根手指抬起
        boolean isDown = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_POINTER_DOWN;
        boolean isPointerUp = action == MotionEvent.ACTION_POINTER_UP;
        // A POINTER_UP event still contains the lifting finger, so its index is skipped and the
        // count is reduced. Three fingers with one lifting therefore give focus and span for the
        // remaining two. Android sends POINTER_UP only with at least two pointers, so the count
        // stays at least 1.
        int skipIndex = isPointerUp ? event.getActionIndex() : -1;
        float sumX = 0.0F;
        float sumY = 0.0F;

        // 计算焦点
        int count = isPointerUp ? pointerCount - 1 : pointerCount;

        for (int i = 0; i < pointerCount; ++i) {
            if (skipIndex != i) {
                sumX += event.getX(i);
                sumY += event.getY(i);
            }
        }

        final float focusX = sumX / count;
        final float focusY = sumY / count;
        // 计算各手指到焦点的平均偏差，除数为count
        float devSumX = 0.0F;
        float devSumY = 0.0F;

        float span;
        for (int i = 0; i < pointerCount; ++i) {
            if (skipIndex != i) {
                span = Math.abs(event.getX(i) - focusX);
                devSumX += span;
                span = Math.abs(event.getY(i) - focusY);
                devSumY += span;
            }
        }

        devSumX /= count;
        devSumY /= count;
        // The mean deviation per axis is doubled and then combined with hypot. For fingers at
        // (0,0) and (300,400), the focus is (150,200), the deviations are 150 and 200, and the
        // span is 500, which equals the finger distance.
        span = (float)Math.hypot((devSumX * 2.0F), (devSumY * 2.0F));
        // 计算角度：取前两个有效触点连线的角度（0~360度）
        float angle = 0.0F;
        label:
        for (int i = 0; i < pointerCount; ++i) {
            if (skipIndex != i) {
                for (int j = i + 1; j < pointerCount; ++j) {
                    if (skipIndex != j) {
                        double dx = event.getX(i) - event.getX(j);
                        // atan2 returns values in (-180,180], and adding 360 then taking mod 360
                        // maps them to [0,360). For i at (0,0) and j at (100,100), the result is
                        // -135 + 360 = 225. With one finger no pair exists and the angle stays 0.
                        angle = (float) ((Math.toDegrees(Math.atan2((event.getY(i) - event.getY(j)), dx)) + 360.0D) % 360.0D);
                        break label;
                    }
                }
            }
        }

        // Captured before the reset below, so a gesture that was running can restart immediately
        // with the new finger set.
        final boolean wasInProgress = this.inProgress;
        // 触点变化：结束当前手势
        if (wasInProgress && isDown) {
            this.listener.onEnd(this);
            this.inProgress = false;
        }

        // 触点变化：重置初始值
        if (isDown) {
            this.currentSpan = span;
            this.previousSpan = span;
            this.initialSpan = span;
            this.focusX = focusX;
            this.prevFocusX = focusX;
            this.initialFocusX = focusX;
            this.focusY = focusY;
            this.prevFocusY = focusY;
            this.initialFocusY = focusY;
            this.currentAngle = angle;
            this.previousAngle = angle;
        }

        // 之前已在进行中或超过临界值时开始手势
        if (!this.inProgress && (wasInProgress || Math.abs((span - this.initialSpan)) > this.spanSlop || Math.pow((this.focusX - this.initialFocusX), 2.0D) + Math.pow((this.focusY - this.initialFocusY), 2.0D) > touchSlopSquare)) {
            this.currentSpan = span;
            this.previousSpan = span;
            this.startTime = this.eventTime;
            this.focusX = focusX;
            this.prevFocusX = focusX;
            this.focusY = focusY;
            this.prevFocusY = focusY;
            this.currentAngle = angle;
            this.previousAngle = angle;
            // If onBegin returns false, the gesture stays inactive and this check repeats on later
            // events.
            this.inProgress = this.listener.onBegin(this);
        }

        // 移动：更新当前值并回调
        if (action == MotionEvent.ACTION_MOVE) {
            this.currentSpan = span;
            this.focusX = focusX;
            this.focusY = focusY;
            this.currentAngle = angle;
            // Values are tracked even while inactive, so once the gesture starts the deltas cover
            // only a single move.
            if (this.inProgress) {
                // Each callback fires only when its own delta is nonzero; one move can trigger
                // scale, rotate and translate, in that order.
                if (this.getScaleFactor() != 1.0F) {
                    this.listener.onScale(this);
                }
                if (this.getAngleDelta() != 0.0F) {
                    this.listener.onRotate(this);
                }
                if (this.getFocusDeltaX() != 0.0F || this.getFocusDeltaY() != 0.0F) {
                    this.listener.onTranslate(this);
                }
            }
            // Current values are rolled into previous only after the callbacks, so the getters
            // return per-move deltas while listeners run.
            this.previousSpan = this.currentSpan;
            this.prevFocusX = this.focusX;
            this.prevFocusY = this.focusY;
            this.previousAngle = this.currentAngle;
            this.startTime = this.eventTime;
        }
        return true;
    }

    /**
     * A no-op listener whose onBegin returns true, so any gesture that passes the slop starts;
     * subclasses override only the callbacks they need.
     */
    public static class SimpleMultiTouchListener implements MultiTouchListener{

        @Override
        public void onRotate(MultiTouchGestureDetector detector) {

        }

        @Override
        public boolean onBegin(MultiTouchGestureDetector detector) {
            return true;
        }

        @Override
        public void onEnd(MultiTouchGestureDetector detector) {

        }

        @Override
        public void onScale(MultiTouchGestureDetector detector) {

        }

        @Override
        public void onTranslate(MultiTouchGestureDetector detector) {

        }

    }

    /**
     * Each callback receives the detector itself and reads the gesture state through its getters
     * during the call.
     */
    public interface MultiTouchListener {
        /* 旋转 */
        void onRotate(MultiTouchGestureDetector detector);

        /* 开始，如果返回false则不执行 */
        boolean onBegin(MultiTouchGestureDetector detector);

        /* 结束 */
        void onEnd(MultiTouchGestureDetector detector);

        /* 缩放 */
        void onScale(MultiTouchGestureDetector detector);

        /* 移动 */
        void onTranslate(MultiTouchGestureDetector detector);

    }
}
