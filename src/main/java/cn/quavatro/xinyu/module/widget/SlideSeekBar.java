/*
 * A ruler-style horizontal picker: ticks tickSpacing apart slide under a fixed central marker, and
 * the tick under the marker is the progress value between min and max. Drags and flings change
 * scrollOffset, which at rest equals -progress*tickSpacing. setScrollOffset rounds the offset to
 * the nearest tick, updates progress and notifies the listener when it changes. A Scroller
 * animates flings and the snap after release, and onDraw advances it and keeps posting redraws
 * until it finishes. setProgress moves the offset directly, without animation or notification.
 */
package cn.quavatro.xinyu.module.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;

import cn.quavatro.xinyu.R;

import app.display.DisplayUtils;

public class SlideSeekBar extends View implements GestureDetector.OnGestureListener {

    /**
     * Kept within [min, max] by setProgress and by the offset limits in onScroll and onFling.
     */
    public int progress;
    public int min;
    public int max;
    public int color;
    public int controlColor;
    public OnChangeListener listener;
    public GestureDetectorCompat gestureDetector;
    public Scroller scroller;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixels between adjacent ticks, which is also the unit scrollOffset moves in per progress
     * step.
     */
    public int tickSpacing;
    public float strokeWidth;
    /**
     * Pixel shift of tick 0 relative to the marker.
     */
    public int scrollOffset;

    public SlideSeekBar(Context context) {
        super(context);
        init(context, null);
    }

    public SlideSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SlideSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public final void init(Context context, @Nullable AttributeSet attrs) {
        gestureDetector = new GestureDetectorCompat(context, this);
        tickSpacing = DisplayUtils.dp2px(6.0F);
        strokeWidth = DisplayUtils.dp2px(0.8F);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        progress = 0;
        min = 0;
        max = 100;
        color = Color.BLACK;
        controlColor = getResources().getColor(R.color.colorAccent);
        // With progress 0 this starts at offset 0.
        scrollOffset = -progress * tickSpacing;
    }

    public int getColor() {
        return color;
    }

    public int getControlColor() {
        return controlColor;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    public OnChangeListener getOnChangeListener() {
        return listener;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public void onDraw(Canvas canvas) {
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        // Nothing is drawn before the view has a size.
        if (measuredWidth < 1 || measuredHeight < 1) return;
        if (scroller != null && scroller.computeScrollOffset()) {
            // The running animation is advanced here, and setScrollOffset may notify the listener
            // during drawing.
            setScrollOffset(scroller.getCurrX());
        }
        int width = measuredWidth - getPaddingLeft() - getPaddingRight();
        int height = measuredHeight - getPaddingTop() - getPaddingBottom();
        // The origin is moved to the center of the padded area plus the offset, so tick i at x =
        // i*spacing lands on the center when the offset is -i*spacing. For example, a width of 150
        // and progress 10 with spacing 6 give offset -60, which puts tick 10 at 150 - 60 + 60 =
        // 150.
        canvas.translate((measuredWidth + getPaddingLeft() - getPaddingRight()) / 2f + scrollOffset, measuredHeight / 2f);
        paint.setColor(color);
        // Ticks drawn on each side of progress. A 300-pixel content width with spacing 6 gives
        // (50+1)/2 = 25, so ticks progress-25 to progress+24 are drawn, clipped to [min, max].
        int halfTicks = (width / tickSpacing + 1) / 2;
        int start = progress - halfTicks;
        int end = progress + halfTicks;
        int i = Math.max(min, start), stop = Math.min(max + 1, end);
        for (; i < stop; i++) {
            // ticks fade out towards both edges; every fifth tick is longer
            if (i > start && i < start + 8) {
                // 255/9 is integer 28, so alpha rises from 28 at start+1 to 196 at start+7. The
                // end side mirrors this.
                paint.setAlpha(Math.max(0, Math.min((i - start) * (255 / 9), 255)));
            } else if (i < end && i > end - 8) {
                paint.setAlpha(Math.max(0, Math.min((end - i) * (255 / 9), 255)));
            } else {
                paint.setAlpha(255);
            }
            // Each tick is centered vertically. Multiples of 5 span height/2.6, about 38 percent
            // of the height, and the others span height/7.2, about 14 percent.
            canvas.drawLine(i * tickSpacing, height / 2f / (i % 5 == 0 ? 2.6f : 7.2f), i * tickSpacing, -height / 2f / (i % 5 == 0 ? 2.6f : 7.2f), paint);
        }
        // Removing the scroll shift draws the marker at the fixed center whatever the offset.
        canvas.translate(-scrollOffset, 0f);
        paint.setColor(controlColor);
        // Integer division, so a height of 130 gives y = 10. The line then spans -45 to 45, and a
        // radius-10 circle sits just below it.
        float y = height / 13;
        canvas.drawLine(0, -height / 2f + 2 * y, 0, height / 2f - 2 * y, paint);
        canvas.drawCircle(0, height / 2f - y - strokeWidth, y, paint);
        if (scroller != null && !scroller.isFinished()) {
            postInvalidate();
        }
    }

    public void setProgress(int progress) {
        // Clamped to the range. An unchanged value returns without a redraw, and the listener is
        // not called.
        progress = Math.min(max, Math.max(min, progress));
        if (progress == this.progress) return;
        this.progress = progress;
        scrollOffset = -this.progress * tickSpacing;
        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        if (gestureDetector != null) {
            if (scroller != null && !scroller.isFinished()) {
                // A new touch stops any fling or snap in progress.
                scroller.abortAnimation();
            }
            gestureDetector.onTouchEvent(event);
            handled = true;
            if (event.getActionMasked() == MotionEvent.ACTION_UP && event.getPointerCount() == 1) {
                // snap to the nearest tick when released between ticks
                if (scrollOffset % tickSpacing != 0) {
                    if (scroller == null || scroller.isFinished()) {
                        if (null == scroller) {
                            scroller = new Scroller(getContext());
                        }
                        scroller.startScroll(scrollOffset, 0, 0, 0, 50);
                        // The target is the tick that progress was rounded to. Offset -62 with
                        // spacing 6 gives progress 10, so the snap goes to -60 over 50 ms.
                        scroller.setFinalX(-progress * tickSpacing);
                        postInvalidate();
                    }

                }
            }
        }
        return handled;
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    public void setColor(int color) {
        this.color = color;
        postInvalidate();
    }

    public void setControlColor(int controlColor) {
        this.controlColor = controlColor;
        postInvalidate();
    }

    public void setMax(int max) {
        // Progress is not clamped here, so it can stay outside a narrowed range until the next
        // move.
        this.max = max;
        postInvalidate();
    }

    public void setMin(int min) {
        this.min = min;
        postInvalidate();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width takes the spec size in any mode. A non-exact height falls back to the vertical
        // padding alone, leaving no content height.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : getPaddingBottom() + getPaddingTop());
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // The offset is kept within [-max*spacing, -min*spacing], so min 0, max 100 and
        // spacing 6 give [-600, 0]. Dragging right raises the offset and lowers progress.
        int newOffset = (int) Math.min(-min * tickSpacing, Math.max(scrollOffset - distanceX, -max * tickSpacing));
        if (scrollOffset != newOffset) {
            setScrollOffset(newOffset);
            invalidate();
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (null == scroller) {
            scroller = new Scroller(getContext());
        }
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        // Only x moves, within the same offset limits as dragging. The y limits of 0 to 0 ignore
        // vertical velocity.
        scroller.fling(scrollOffset, scrollOffset, (int) velocityX, (int) velocityY, -max * tickSpacing, -min * tickSpacing, 0, 0);
        if (scroller.getFinalX() % tickSpacing != 0) {
            // Rounds the end point to the nearest tick. A final x of -263 with spacing 6 gives
            // 43.83 + 0.5 = 44, so the target becomes -264.
            scroller.setFinalX(-(int) (-scroller.getFinalX() * 1f / tickSpacing + 0.5f) * tickSpacing);
        }
        postInvalidate();
        return true;
    }

    private void setScrollOffset(int offset) {
        scrollOffset = offset;
        // Rounds to the nearest tick: -62 gives 10 and -64 gives 11. The listener fires only when
        // the tick changes.
        int position = (int) (-scrollOffset * 1f / tickSpacing + 0.5f);
        if (position != progress) {
            progress = position;
            if (listener != null) {
                listener.onProgressChanged(this, progress);
            }
        }
    }

    /**
     * Called for drags, fling animations and release snaps, but not for setProgress.
     */
    public interface OnChangeListener {
        void onProgressChanged(SlideSeekBar view, int progress);
    }
}
