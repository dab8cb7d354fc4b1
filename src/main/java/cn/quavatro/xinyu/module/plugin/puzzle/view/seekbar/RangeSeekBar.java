/*
 * Draws a grey track with a coloured span and two round thumbs, and turns touches into new left
 * and right values inside min..max. toX and toValue convert between values and pixels over the
 * same inset track, so drawing and touch agree. onTouchEvent picks a thumb on down, moves only
 * that thumb while dragging, and reports start, change and end to the listener. setProgress
 * changes the values from code without calling the listener.
 */
package cn.quavatro.xinyu.module.plugin.puzzle.view.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import seekbar.OnRangeChangedListener;

/**
 * A horizontal bar with two thumbs that pick a sub-range of min..max (0..1). The left
 * thumb never passes the right one.
 */
public class RangeSeekBar extends View {

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float min = 0f;
    public float max = 1f;
    public float left = 0f;
    public float right = 1f;
    /** 1 while the left thumb is dragged, 2 for the right one, 0 otherwise. */
    public int dragging;
    public int trackColor = Color.parseColor("#DDDDDD");
    public int rangeColor = Color.parseColor("#FF4081");
    public OnRangeChangedListener listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Moves both thumbs; the values are clamped to the range and put in order.
     */
    public void setProgress(float left, float right) {
        // Ordering before clamping lets reversed arguments work: setProgress(0.8f, 0.2f) gives
        // left 0.2 and right 0.8, and values outside min..max are pinned to the ends.
        float l = clamp(Math.min(left, right));
        float r = clamp(Math.max(left, right));
        this.left = l;
        this.right = r;
        invalidate();
    }

    public final float clamp(float value) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * 9dp, or 18px at density 2; it also insets both track ends so each thumb circle stays inside
     * the view.
     */
    public final float thumbRadius() {
        return 9 * getResources().getDisplayMetrics().density;
    }

    /**
     * Linear map from value to pixel. For example, width 300px, no padding, density 2, min 0 and
     * max 1 give start 18 and end 282, so 0.5 maps to 150. A range of zero or less puts every
     * value at start.
     */
    public final float toX(float value) {
        float start = getPaddingLeft() + thumbRadius();
        float end = getWidth() - getPaddingRight() - thumbRadius();
        float range = max - min;
        return start + (end - start) * (range <= 0 ? 0 : (value - min) / range);
    }

    /**
     * Inverse of toX, clamped, so a finger dragged past either end pins the thumb at min or max.
     */
    public final float toValue(float x) {
        float start = getPaddingLeft() + thumbRadius();
        float end = getWidth() - getPaddingRight() - thumbRadius();
        float f = end <= start ? 0 : (x - start) / (end - start);
        return clamp(min + (max - min) * f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Unless the spec fixes it, the height is three thumb radii (27dp).
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (thumbRadius() * 3), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        float d = getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(3 * d);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(trackColor);
        // The full track goes down first and the selected span is painted over it in the range
        // colour.
        canvas.drawLine(toX(min), cy, toX(max), cy, paint);
        paint.setColor(rangeColor);
        canvas.drawLine(toX(left), cy, toX(right), cy, paint);
        canvas.drawCircle(toX(left), cy, thumbRadius(), paint);
        canvas.drawCircle(toX(right), cy, thumbRadius(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // the nearer thumb is taken
                float dl = Math.abs(x - toX(left));
                float dr = Math.abs(x - toX(right));
                // When both thumbs sit at the same x the distances are equal; then a touch right
                // of them takes the right thumb and any other the left, so overlapping thumbs can
                // still be pulled apart.
                dragging = dl < dr ? 1 : dl > dr ? 2 : (x > toX(right) ? 2 : 1);
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onRangeStart(this, dragging == 1);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging == 0) {
                    break;
                }
                float value = toValue(x);
                if (dragging == 1) {
                    // Each thumb stops at the other, so they may meet but never cross.
                    left = Math.min(value, right);
                } else {
                    right = Math.max(value, left);
                }
                invalidate();
                if (listener != null) {
                    listener.onRangeChanged(this, left, right, dragging == 1);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging != 0 && listener != null) {
                    listener.onRangeEnd(this, dragging == 1);
                }
                dragging = 0;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
