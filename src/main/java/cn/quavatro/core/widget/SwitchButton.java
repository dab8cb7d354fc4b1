/*
 * Draws a two-state switch whose look follows one value, fraction, from 0 (unchecked) to 1
 * (checked): onDraw blends the track colour from it and places the thumb by it. setChecked changes
 * the state, moves fraction to its end either at once or through a 200 ms ValueAnimator, and then
 * tells the listener. Taps reach setChecked through toggle while the view is enabled. The state
 * can flip again while the thumb is still sliding, so each new animation starts from the current
 * fraction.
 */
package cn.quavatro.core.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A two-state switch drawn as a rounded track with a round thumb. A tap toggles it; every change
 * of state, by tap or by setChecked, is reported to the listener. With the effect enabled the
 * thumb slides to its new place, otherwise it jumps there.
 */
public class SwitchButton extends View implements View.OnClickListener {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF track = new RectF();
    public int checkedColor = Color.parseColor("#51D367");
    public int uncheckedColor = Color.parseColor("#DDDDDD");
    public int thumbColor = Color.WHITE;
    public boolean checked;
    public boolean enableEffect = true;
    /** 0 is the unchecked place of the thumb, 1 the checked one. */
    public float fraction;
    public ValueAnimator animator;
    public OnCheckedChangeListener listener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        // The view listens to its own clicks; calling setOnClickListener from outside replaces
        // this listener, and taps then stop toggling.
        super.setOnClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Unless the parent gives an exact size, the switch asks for 50 by 30 dp, for example 150
        // by 90 px at density 3.
        float density = getResources().getDisplayMetrics().density;
        int w = resolveSize((int) (50 * density), widthMeasureSpec);
        int h = resolveSize((int) (30 * density), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // Setting the current state again returns here, so the listener hears only real changes.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        if (animator != null) {
            // Cancelling leaves fraction where the slide stopped, and the new slide starts from
            // there, so a quick second tap reverses the thumb smoothly.
            animator.cancel();
        }
        float target = checked ? 1f : 0f;
        // A view that is not attached does not draw, so it jumps to the end value instead of
        // animating.
        if (enableEffect && isAttachedToWindow()) {
            animator = ValueAnimator.ofFloat(fraction, target);
            animator.setDuration(200);
            animator.addUpdateListener(a -> {
                fraction = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            fraction = target;
            invalidate();
        }
        // The listener is called at once, before any slide has finished.
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    public void toggle() {
        setChecked(!checked);
    }

    /**
     * Turns the sliding animation on or off for the following state changes.
     */
    public void setEnableEffect(boolean enable) {
        this.enableEffect = enable;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Disabled switches ignore taps, but setChecked still changes them.
        if (isEnabled()) {
            toggle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For a 150 by 90 view without padding: pad is 7.2, track height 75.6, radius 37.8 and
        // thumb radius 30.6, and the thumb centre moves from x 45 at fraction 0 to x 105 at 1.
        float pad = getHeight() * 0.08f;
        track.set(getPaddingLeft() + pad, getPaddingTop() + pad, getWidth() - getPaddingRight() - pad, getHeight() - getPaddingBottom() - pad);
        float radius = track.height() / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(blend(uncheckedColor, checkedColor, fraction));
        // The alpha is set after the colour, so it replaces the blended colour's own alpha;
        // disabled switches draw at half opacity.
        paint.setAlpha(isEnabled() ? 255 : 128);
        canvas.drawRoundRect(track, radius, radius, paint);
        float thumbRadius = radius - pad;
        float cx = track.left + radius + (track.width() - 2 * radius) * fraction;
        paint.setColor(thumbColor);
        paint.setAlpha(isEnabled() ? 255 : 128);
        canvas.drawCircle(cx, track.centerY(), thumbRadius, paint);
    }

    /**
     * Each ARGB channel moves linearly from from to to and is truncated; a channel going from 200
     * to 100 at f 0.5 gives 150.
     */
    public static int blend(int from, int to, float f) {
        int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * f);
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * f);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * f);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f);
        return Color.argb(a, r, g, b);
    }
}
