/*
 * A horizontal slider that maps a value between min and max onto a track and back. Setters clamp
 * the value and redraw without notifying anyone, while touch turns the finger's x into a value,
 * reports it to the listener and shows the bubble until release. Drawing and measuring share one
 * vertical layout: room for the bubble above the thumb, the thumb on the track, and the value text
 * below it.
 */
package cn.quavatro.xinyu.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.display.DisplayUtils;
import cn.quavatro.xinyu.R;

/**
 * A slider between min and max. The value shows under the thumb; while the thumb is dragged a
 * bubble above it shows the value in the bubble format, and the listener hears each new value.
 */
public class SlidrBar extends View {

    public interface Listener {
        void valueChanged(SlidrBar slidrBar, float value);
    }

    /**
     * Writes the value under the thumb (format) and in the bubble (formatBubble).
     */
    public interface TextFormatter {
        String format(float value);

        String formatBubble(float value);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bubble = new RectF();
    private final float trackHeight;
    private final float thumbRadius;
    private final float bubblePadding;
    private final int trackColor;
    private final int activeColor;
    private final int textColor;
    private float min = 0f;
    private float max = 100f;
    /**
     * Kept within [min, max] by setCurrentValue and moveTo.
     */
    private float currentValue = 0f;
    private boolean dragging;
    private Listener listener;
    private TextFormatter textFormatter;

    public SlidrBar(Context context) {
        this(context, null);
    }

    public SlidrBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackHeight = DisplayUtils.dp2px(3f);
        thumbRadius = DisplayUtils.dp2px(9f);
        bubblePadding = DisplayUtils.dp2px(6f);
        trackColor = context.getResources().getColor(R.color.colorHint);
        activeColor = context.getResources().getColor(R.color.colorAccent);
        textColor = context.getResources().getColor(R.color.colorText);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DisplayUtils.sp2px(12f));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setTextFormatter(TextFormatter textFormatter) {
        this.textFormatter = textFormatter;
        invalidate();
    }

    public void setMin(float min) {
        this.min = min;
        // Re-clamps the current value into the new range. When min ends up above max, the clamp
        // yields min.
        setCurrentValue(currentValue);
    }

    public void setMax(float max) {
        this.max = max;
        setCurrentValue(currentValue);
    }

    public float getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(float value) {
        // Doesn't call the listener; only drags report values.
        currentValue = Math.max(min, Math.min(max, value));
        invalidate();
    }

    private String format(float value) {
        // Without a formatter the value is cut to an int, so 42.7 shows as "42" and -0.5 as "0".
        return textFormatter == null ? String.valueOf((int) value) : textFormatter.format(value);
    }

    private String formatBubble(float value) {
        // Without a formatter the bubble shows the same text as under the thumb.
        return textFormatter == null ? format(value) : textFormatter.formatBubble(value);
    }

    /**
     * The track is inset by the thumb's radius so the thumb circle stays inside the padding at
     * both ends.
     */
    private float trackLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float trackY() {
        // The track's centre sits below one bubble's height (text size plus two paddings) and the
        // thumb's radius, leaving the bubble room to draw above the thumb.
        return getPaddingTop() + textPaint.getTextSize() + 2 * bubblePadding + thumbRadius;
    }

    private float thumbX() {
        // An empty or inverted range puts the thumb at the track's left end instead of dividing by
        // zero.
        float fraction = max > min ? (currentValue - min) / (max - min) : 0f;
        return trackLeft() + (trackRight() - trackLeft()) * fraction;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Reserves one bubble-sized band above and one text band below the thumb's diameter;
        // resolveSize then honours an exact or capped height from the parent.
        float height = getPaddingTop() + getPaddingBottom() + 2 * (textPaint.getTextSize() + 2 * bubblePadding) + 2 * thumbRadius;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) Math.ceil(height), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                // Stops a scrolling parent from taking over the gesture once the thumb is grabbed.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the flag and redrawing hides the bubble.
                dragging = false;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(float x) {
        // For example, with min 0, max 100 and a track from x 30 to 330, a touch at x 105 gives
        // fraction 0.25 and value 25; touches past either end clamp to min or max.
        float width = trackRight() - trackLeft();
        float fraction = width > 0 ? (x - trackLeft()) / width : 0f;
        float value = min + (max - min) * Math.max(0f, Math.min(1f, fraction));
        // Unchanged values aren't reported again, so holding still sends nothing.
        if (value != currentValue) {
            currentValue = value;
            if (listener != null) {
                listener.valueChanged(this, value);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = trackY();
        float thumbX = thumbX();
        // One paint draws the grey track, then the active part, the thumb and the bubble in the
        // accent colour.
        trackPaint.setStrokeWidth(trackHeight);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(trackColor);
        canvas.drawLine(trackLeft(), y, trackRight(), y, trackPaint);
        trackPaint.setColor(activeColor);
        canvas.drawLine(trackLeft(), y, thumbX, y, trackPaint);
        canvas.drawCircle(thumbX, y, thumbRadius, trackPaint);

        // Reset each draw because the bubble text below leaves the paint white.
        textPaint.setColor(textColor);
        // The ascent is negative, so subtracting it puts the text's top one padding below the
        // thumb.
        canvas.drawText(format(currentValue), thumbX, y + thumbRadius + bubblePadding - textPaint.ascent(), textPaint);

        if (dragging) {
            String text = formatBubble(currentValue);
            float halfWidth = textPaint.measureText(text) / 2f + bubblePadding;
            // The bubble ends half a padding above the thumb and is as tall as the text plus two
            // paddings, matching the band trackY reserves.
            float bottom = y - thumbRadius - bubblePadding / 2f;
            bubble.set(thumbX - halfWidth, bottom - textPaint.getTextSize() - 2 * bubblePadding, thumbX + halfWidth, bottom);
            canvas.drawRoundRect(bubble, bubblePadding, bubblePadding, trackPaint);
            textPaint.setColor(0xFFFFFFFF);
            canvas.drawText(text, thumbX, bubble.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
        }
    }
}
