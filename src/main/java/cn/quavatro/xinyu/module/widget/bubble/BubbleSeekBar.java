/*
 * Keeps a float progress inside min..max, draws it as a track with a filled part and a thumb, and
 * moves it with touches. A drag starts at the touch point; moveTo maps x onto the track, clamps it
 * and reports each change, and lifting or cancelling reports the end through onProgressActionUp
 * and both end callbacks. setProgress reports a change and both end callbacks with fromUser false,
 * while ConfigBuilder.build sets range and progress with no callback. Every int shown or reported
 * is Math.round of the float.
 */
package cn.quavatro.xinyu.module.widget.bubble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar from min to max whose thumb shows the current value in a bubble above it while it is
 * dragged. Progress is reported as a rounded int and as the exact float.
 */
public class BubbleSeekBar extends View {

    public interface OnProgressChangedListener {
        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);

        void onProgressActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        /**
         * Called once a change is over: after the finger is lifted, or after a set from code.
         */
        default void onProgressFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
        }

        /**
         * The same moment as onProgressFinally, under the name some hosts use.
         */
        default void onFinallyProgress(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
        }
    }

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One builder per bar; getConfigBuilder refills it with the current values on each call, so
     * values set earlier but never built are overwritten.
     */
    public final ConfigBuilder configBuilder = new ConfigBuilder(this);
    public float min = 0f;
    public float max = 100f;
    public float progress = 0f;
    public boolean showSectionText = true;
    public boolean dragging;
    public int trackColor = Color.parseColor("#DDDDDD");
    public int secondTrackColor = Color.parseColor("#FF4081");
    public OnProgressChangedListener listener;

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public ConfigBuilder getConfigBuilder() {
        configBuilder.min = min;
        configBuilder.max = max;
        configBuilder.progress = progress;
        configBuilder.showSectionText = showSectionText;
        return configBuilder;
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        // Math.round rounds halves up: 42.5 gives 43, 42.4 gives 42.
        return Math.round(progress);
    }

    public float getProgressFloat() {
        return progress;
    }

    public void setProgress(float value) {
        // Callbacks run even when the clamped value equals the old one.
        progress = clamp(value);
        if (listener != null) {
            listener.onProgressChanged(this, getProgress(), progress, false);
            listener.onProgressFinally(this, getProgress(), progress, false);
            listener.onFinallyProgress(this, getProgress(), progress, false);
        }
        invalidate();
    }

    public final float clamp(float value) {
        return Math.max(min, Math.min(max, value));
    }

    public final float density() {
        return getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (56 * density()), heightMeasureSpec));
    }

    public final float thumbRadius() {
        return 8 * density();
    }

    public final float trackLeft() {
        // Both track ends are inset two thumb radii (16dp), leaving room for the thumb, which is
        // drawn 1.3 times larger while dragged.
        return getPaddingLeft() + thumbRadius() * 2;
    }

    public final float trackRight() {
        return getWidth() - getPaddingRight() - thumbRadius() * 2;
    }

    /**
     * Example at density 1, width 232px, no padding: the track runs 16..216, so min 0, max 100 and
     * progress 25 put the thumb at 16 + 200 * 0.25 = 66. A range of zero or less puts it at the
     * left end.
     */
    public final float thumbX() {
        float range = max - min;
        float f = range <= 0 ? 0 : (progress - min) / range;
        return trackLeft() + (trackRight() - trackLeft()) * f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float d = density();
        // The track centre sits 1.5 thumb radii above the bottom padding, leaving the rest of the
        // 56dp height above it for the value.
        float cy = getHeight() - getPaddingBottom() - thumbRadius() * 1.5f;
        float x = thumbX();
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(2 * d);
        paint.setColor(trackColor);
        canvas.drawLine(trackLeft(), cy, trackRight(), cy, paint);
        paint.setColor(secondTrackColor);
        canvas.drawLine(trackLeft(), cy, x, cy, paint);
        canvas.drawCircle(x, cy, dragging ? thumbRadius() * 1.3f : thumbRadius(), paint);
        if (dragging || showSectionText) {
            // the bubble with the value sits above the thumb
            float bubbleRadius = 12 * d;
            float by = cy - thumbRadius() - bubbleRadius - 2 * d;
            // The bubble circle is drawn only while dragging, in the filled-track colour;
            // otherwise, with showSectionText on, just the number is drawn in that colour above
            // the thumb.
            if (dragging) {
                canvas.drawCircle(x, by, bubbleRadius, paint);
            }
            paint.setColor(dragging ? Color.WHITE : secondTrackColor);
            paint.setTextSize(11 * d);
            // The CENTER alignment set in the constructor centres the digits on x; the 4dp drop
            // lowers the baseline toward the bubble's middle.
            canvas.drawText(String.valueOf(getProgress()), x, by + 4 * d, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                // On down the thumb jumps to the touch point, which may itself report a change.
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null) {
                    // On release, action-up comes first, then the two end callbacks with fromUser
                    // true; they fire even if the drag never changed the value.
                    listener.onProgressActionUp(this, getProgress(), progress);
                    listener.onProgressFinally(this, getProgress(), progress, true);
                    listener.onFinallyProgress(this, getProgress(), progress, true);
                }
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    public final void moveTo(float x) {
        float width = trackRight() - trackLeft();
        // Inverse of thumbX: with the example above, x 116 gives 0.5 and progress 50; positions
        // beyond the track clamp to min or max.
        float f = width <= 0 ? 0 : (x - trackLeft()) / width;
        float value = clamp(min + (max - min) * f);
        // Only a real change is reported, but the view is redrawn on every call.
        if (value != progress) {
            progress = value;
            if (listener != null) {
                listener.onProgressChanged(this, getProgress(), progress, true);
            }
        }
        invalidate();
    }

    /**
     * Collects range, progress and text settings and applies them together on build().
     */
    public static class ConfigBuilder {
        public final BubbleSeekBar seekBar;
        public float min;
        public float max;
        public float progress;
        public boolean showSectionText;

        public ConfigBuilder(BubbleSeekBar seekBar) {
            this.seekBar = seekBar;
        }

        public ConfigBuilder setMin(float min) {
            this.min = min;
            return this;
        }

        public ConfigBuilder setMax(float max) {
            this.max = max;
            return this;
        }

        public ConfigBuilder setProgress(float progress) {
            this.progress = progress;
            return this;
        }

        public ConfigBuilder showSectionText(boolean show) {
            this.showSectionText = show;
            return this;
        }

        public void build() {
            // Min and max are ordered before progress is clamped, so it is checked against the new
            // range: min 100, max 0, progress 150 builds 0..100 with progress 100. No listener is
            // called.
            seekBar.min = Math.min(min, max);
            seekBar.max = Math.max(min, max);
            seekBar.showSectionText = showSectionText;
            seekBar.progress = seekBar.clamp(progress);
            seekBar.invalidate();
        }
    }
}
