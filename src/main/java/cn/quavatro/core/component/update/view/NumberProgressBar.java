/*
 * Draws a reached bar, the percentage text and an unreached bar on one line. setMax keeps max
 * above zero and setProgress keeps progress within 0..max; onDraw divides by max and relies on
 * these checks. onMeasure takes the width from the spec and the height from the taller of the bar
 * and the text. Each setter invalidates, so the next draw uses the new value.
 */
package cn.quavatro.core.component.update.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin horizontal progress bar with the percentage written at the end of the reached part:
 * reached bar, "NN%", then the unreached bar.
 */
public class NumberProgressBar extends View {

    private int max = 100;
    private int progress;
    private int reachedBarColor = 0xFFFF3D00;
    private int unreachedBarColor = 0xFFCCCCCC;
    private int progressTextColor = 0xFFFF3D00;

    /**
     * These are converted once from dp to pixels: the bar is 2dp high, and a 3dp gap sits on each
     * side of the text.
     */
    private final float barHeight;
    private final float textOffset;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        barHeight = 2f * density;
        textOffset = 3f * density;
        // Using scaledDensity makes the 10sp text follow the user's font scale.
        textPaint.setTextSize(10f * getResources().getDisplayMetrics().scaledDensity);
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        // A max of zero or less is ignored, which keeps onDraw from dividing by zero.
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Values outside 0..max are ignored.
     */
    public void setProgress(int progress) {
        if (progress >= 0 && progress <= max) {
            this.progress = progress;
            invalidate();
        }
    }

    public void setReachedBarColor(int color) {
        this.reachedBarColor = color;
        invalidate();
    }

    public void setProgressTextColor(int color) {
        this.progressTextColor = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is the larger of the bar and the text line, rounded up, plus padding.
        // resolveSize lets an exact or at-most spec cap it.
        int height = (int) Math.ceil(Math.max(barHeight, textPaint.descent() - textPaint.ascent()))
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float centerY = getHeight() / 2f;
        // Integer division truncates the percentage: progress 2 of max 3 gives 200 / 3, which is
        // 66%.
        String text = progress * 100 / max + "%";
        float textWidth = textPaint.measureText(text);

        // The reached length scales only the width left after reserving the text and both gaps.
        // For example, with a width of 300, text 30 wide and a 3px gap, 264 is left; progress 50
        // of 100 ends the bar at 132, the text at 135, and the unreached bar runs from 168 to 300.
        float reachedEnd = left + (right - left - textWidth - textOffset * 2) * progress / max;
        if (progress > 0) {
            barPaint.setColor(reachedBarColor);
            canvas.drawRect(left, centerY - barHeight / 2, reachedEnd, centerY + barHeight / 2, barPaint);
        }
        // At zero progress no reached bar is drawn, and the text starts right at the left edge
        // with no gap.
        float textStart = progress > 0 ? reachedEnd + textOffset : left;
        textPaint.setColor(progressTextColor);
        // ascent is negative, so subtracting half of descent plus ascent centres the text
        // vertically on centerY.
        canvas.drawText(text, textStart, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);

        float unreachedStart = textStart + textWidth + textOffset;
        // At progress equal to max, unreachedStart lands exactly on right, so no unreached bar is
        // drawn.
        if (unreachedStart < right) {
            barPaint.setColor(unreachedBarColor);
            canvas.drawRect(unreachedStart, centerY - barHeight / 2, right, centerY + barHeight / 2, barPaint);
        }
    }
}
