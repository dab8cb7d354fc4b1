/*
 * Keeps an integer angle between minDegree and maxDegree and draws it as a tick ruler that slides
 * so the current degree is always under the centre mark. Horizontal drags are summed in pixels and
 * turned into whole-degree steps, one per tick spacing, with the leftover kept for the next move.
 * Each changed degree is clamped, redrawn and passed to both listener callbacks. setCurrentDegrees
 * and setDegreeRange move or limit the ruler from code without any callback.
 */
package cn.quavatro.xinyu.module.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ruler of degrees scrolled under a fixed centre mark, used to rotate an image. One tick stands
 * for one degree; a long tick and its label every 15 degrees. Dragging left raises the value.
 */
public class DegreeSeekBar extends View {

    /**
     * The crop screens listen under two names for the changed degree; both are called.
     */
    public interface ScrollingListener {
        void onScrollStart();

        default void onScroll(int degree) {
        }

        default void onRotationChanged(int degree) {
        }

        void onScrollEnd();
    }

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int minDegree = -45;
    public int maxDegree = 45;
    public int currentDegree;
    public float lastX;
    /**
     * Pixels dragged that have not yet added up to a full tick; cleared on each touch down.
     */
    public float remainder;
    public ScrollingListener listener;

    public DegreeSeekBar(Context context) {
        this(context, null);
    }

    public DegreeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setDegreeRange(int min, int max) {
        // Accepts the bounds in either order, then pulls the current degree back inside the new
        // range.
        minDegree = Math.min(min, max);
        maxDegree = Math.max(min, max);
        setCurrentDegrees(currentDegree);
    }

    /**
     * Moves the ruler without telling the listener.
     */
    public void setCurrentDegrees(int degree) {
        currentDegree = Math.max(minDegree, Math.min(maxDegree, degree));
        invalidate();
    }

    public void setScrollingListener(ScrollingListener listener) {
        this.listener = listener;
    }

    /**
     * 8dp between neighbouring ticks, so one degree takes 8dp of finger travel.
     */
    public final float tickSpacing() {
        return 8 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (48 * getResources().getDisplayMetrics().density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float d = getResources().getDisplayMetrics().density;
        float cx = getWidth() / 2f;
        float spacing = tickSpacing();
        float bottom = getHeight() - 4 * d;
        paint.setStrokeWidth(d);
        paint.setTextSize(10 * d);
        for (int deg = minDegree; deg <= maxDegree; deg++) {
            // Ticks are placed relative to the current degree: with spacing 16px, the tick for 20
            // while at 15 sits 80px right of the centre.
            float x = cx + (deg - currentDegree) * spacing;
            // Ticks more than one spacing beyond either edge are skipped.
            if (x < -spacing || x > getWidth() + spacing) {
                continue;
            }
            // Java's remainder keeps the sign, but -15 % 15 and -45 % 15 are still 0, so negative
            // multiples of 15 also get long ticks and labels.
            boolean major = deg % 15 == 0;
            paint.setColor(major ? Color.WHITE : Color.GRAY);
            canvas.drawLine(x, bottom, x, bottom - (major ? 14 : 8) * d, paint);
            if (major) {
                canvas.drawText(deg + "°", x, bottom - 18 * d, paint);
            }
        }
        // the centre mark
        paint.setColor(Color.parseColor("#FF4081"));
        paint.setStrokeWidth(2 * d);
        canvas.drawLine(cx, bottom, cx, bottom - 20 * d, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                remainder = 0;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onScrollStart();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left makes lastX - x positive, so the sum grows and the degree
                // rises.
                remainder += lastX - event.getX();
                lastX = event.getX();
                // The int cast truncates toward zero: at spacing 16px, 40px gives 2 steps and
                // leaves 8, and -40px gives -2 and leaves -8, so slow drags in either direction
                // still add up.
                int steps = (int) (remainder / tickSpacing());
                if (steps != 0) {
                    remainder -= steps * tickSpacing();
                    // At a range end the steps are used up but the degree stays, so no callbacks
                    // fire there.
                    int degree = Math.max(minDegree, Math.min(maxDegree, currentDegree + steps));
                    if (degree != currentDegree) {
                        currentDegree = degree;
                        invalidate();
                        if (listener != null) {
                            listener.onScroll(degree);
                            listener.onRotationChanged(degree);
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null) {
                    // Called on every up or cancel, even when the degree never changed.
                    listener.onScrollEnd();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
