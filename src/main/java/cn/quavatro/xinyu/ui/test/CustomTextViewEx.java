/*
 * Custom view that wraps a string into lines by measuring it one char at a time, then paints the
 * lines in red on a black background. onMeasure calls makeDrawText, which fills mDrawTexts and
 * returns the content width and height. onDraw only paints the stored lines, so nothing appears
 * until a measure pass has run. Text size, letter spacing and line spacing are all in pixels, and
 * changing any of them requests a new layout so the lines are rebuilt. Only the horizontal
 * orientation produces lines.
 */
package cn.quavatro.xinyu.ui.test;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.IntDef;

import cn.quavatro.base.utills.SystemUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class CustomTextViewEx extends View {

    /**
     * Source-only lint annotation that limits mOrientation to HORIZONTAL or VERTICAL.
     */
    @IntDef({HORIZONTAL, VERTICAL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface OrientationMode {
    }

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    @OrientationMode
    private int mOrientation = HORIZONTAL;

    /**
     * Only Gravity.RIGHT and Gravity.CENTER are checked in onDraw on API 21 and above; any other
     * value starts each line at the left padding.
     */
    private int mGravity;

    private String mText;
    private float mLetterSpacing;
    private float mLineSpacing;

    private final Paint mTextPaint = new Paint();

    /**
     * Wrapped lines built by makeDrawText and read by onDraw; every rebuild clears them first.
     */
    private final List<String> mDrawTexts = new ArrayList<>();

    /**
     * Assigned only in setTextSize, so getFontHeight and onDraw need that call to have changed the
     * size at least once.
     */
    private Paint.FontMetrics mFontMetrics;

    public CustomTextViewEx(Context context) {
        super(context);
        init(context, null);
    }

    public CustomTextViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomTextViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public CustomTextViewEx(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mText = "a这是测试\r\n文本nihao";
        // Text size is set before the spacings because setTextSize rescales both spacings by the
        // size ratio; the still-zero fields stay zero, and the setters below then store absolute
        // pixel values.
        setTextSize(SystemUtil.sp2px(getContext(), 14));

        setLineSpacing(SystemUtil.sp2px(getContext(), 14));
        setLetterSpacing(SystemUtil.sp2px(getContext(), 14));
        mGravity = Gravity.CENTER;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The list is empty until onMeasure has built it, and also for null or empty text.
        if (mDrawTexts.size() < 1) {
            return;
        }

        canvas.drawColor(Color.BLACK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mTextPaint.setLetterSpacing(0);
        }

        float left = getPaddingLeft();
        // ascent is negative, so subtracting it puts the first baseline one ascent below the top
        // padding: padding 8 and ascent -30 give a baseline at 38.
        float top = getPaddingTop() - mFontMetrics.ascent;

        final int lines = mDrawTexts.size();
        mTextPaint.setColor(Color.RED);
        final float fontHeight = getFontHeight();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Paint letter spacing is measured in ems, so the pixel value is divided by the text
            // size: 14 px of spacing at 28 px text becomes 0.5.
            mTextPaint.setLetterSpacing(mLetterSpacing / mTextPaint.getTextSize());
            float textStart;
            if (mGravity == Gravity.RIGHT) {
                mTextPaint.setTextAlign(Paint.Align.RIGHT);
                textStart = getWidth() - getPaddingRight();
            } else if (mGravity == Gravity.CENTER) {
                mTextPaint.setTextAlign(Paint.Align.CENTER);
                textStart = getWidth() / 2;
            } else {
                textStart = getPaddingLeft();
            }

            for (int i = 0; i < lines; i++) {
                final String text = mDrawTexts.get(i);
                // The baseline of line i is top + i * (fontHeight + mLineSpacing); with fontHeight
                // 40 and spacing 10, the third line sits 100 px below the first.
                canvas.drawText(text, textStart, top + i * fontHeight + mLineSpacing * i, mTextPaint);
            }
        } else {
            // Below API 21 the paint has no letter spacing, so each char is drawn on its own and
            // the gap is added by hand. Gravity is not applied in this branch. The canvas is
            // translated to the first baseline and restored afterwards.
            int save = canvas.save();

            canvas.translate(left, top);
            for (int i = 0; i < lines; i++) {
                String text = mDrawTexts.get(i);
                int len = text.length();
                // Half the spacing is placed before the first char of each line.
                float textStart = mLetterSpacing / 2;
                for (int n = 0; n < len; ) {
                    String ch = text.substring(n, n + 1);
                    canvas.drawText(ch, textStart, i * (fontHeight + mLineSpacing), mTextPaint);
                    textStart += mTextPaint.measureText(ch) + mLetterSpacing;
                    n++;
                }
            }
            canvas.restoreToCount(save);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int mw;
        final int mh;
        // Vertical orientation measures as 0 x 0 and skips makeDrawText, so mDrawTexts keeps
        // whatever it already held.
        if (mOrientation == VERTICAL) {
            mw = 0;
            mh = 0;
        } else {
            int maxW = MeasureSpec.getSize(widthMeasureSpec);
            final float[] size = makeDrawText(maxW - getPaddingLeft() - getPaddingRight(), 0);
            if (MeasureSpec.EXACTLY == MeasureSpec.getMode(widthMeasureSpec)) {
                mw = maxW;
            } else {
                // For AT_MOST or UNSPECIFIED, the width is the widest line plus padding, capped at
                // the spec size and truncated to int.
                mw = (int) Math.min(size[0] + getPaddingLeft() + getPaddingRight(), maxW);
            }
            int maxH = MeasureSpec.getSize(heightMeasureSpec);
            if (MeasureSpec.EXACTLY == MeasureSpec.getMode(heightMeasureSpec)) {
                mh = maxH;
            } else if (MeasureSpec.UNSPECIFIED == MeasureSpec.getMode(heightMeasureSpec)) {
                mh = (int) (size[1] + getPaddingBottom() + getPaddingTop());
            } else {
                mh = (int) Math.min(size[1] + getPaddingBottom() + getPaddingTop(), maxH);
            }
        }
        setMeasuredDimension(mw, mh);
    }

    /**
     * Walks mText char by char and returns {widest line, total height}. literalSizeSum is the
     * current line's width, including a trailing spacing after each char; rowTextSizeSum adds the
     * next char to it. Example with maxW 100, chars 30 px wide and spacing 10: the sums run 30,
     * 70, then 110, which exceeds 100. So each line holds two chars, and the widest line is 80.
     */
    private float[] makeDrawText(int maxW, int maxH) {
        mDrawTexts.clear();
        int length = mText == null ? 0 : mText.length();
        if (length < 1) {
            return new float[]{0, 0};
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // measureText must return plain glyph widths here, because spacing is added by hand
            // and onDraw leaves em spacing set on the paint.
            mTextPaint.setLetterSpacing(0);
        }
        float mw = 0;
        float mh = 0;

        final float fontHeight = getFontHeight();
        StringBuffer text = new StringBuffer();

        float rowTextSizeSum = 0, literalSizeSum = 0;
        if (mOrientation == VERTICAL) {
            // vertical text is not laid out
        } else {
            int len = 0;
            while (len < length) {
                String ch = mText.substring(len, len + 1);
                // Carriage returns are dropped, so \r\n breaks the line only once, through the \n.
                if (!ch.equals("\r")) {
                    mw = Math.max(mw, literalSizeSum);
                    rowTextSizeSum = literalSizeSum + mTextPaint.measureText(ch);
                    // A \n always closes the line and is not kept. A char that would overflow
                    // closes the line and starts the next one. A char wider than maxW at the start
                    // of a line closes the empty current line first.
                    if (rowTextSizeSum > maxW || ch.equals("\n")) {
                        mDrawTexts.add(text.toString());
                        text.setLength(0);
                        if (!ch.equals("\n")) {
                            text.append(ch);
                        }
                        literalSizeSum = ch.equals("\n") ? 0 : mTextPaint.measureText(ch) + mLetterSpacing;
                    } else {
                        text.append(ch);
                        literalSizeSum = rowTextSizeSum + mLetterSpacing;
                    }
                }
                len += 1;
            }
            mw = Math.max(mw, literalSizeSum);
            // The last line is always added, so there is at least one line; it is empty when the
            // text ends in \n.
            mDrawTexts.add(text.toString());
            final int rows = mDrawTexts.size();
            // Spacing is counted only between rows: 3 rows of 40 with spacing 10 give 140.
            mh = rows * fontHeight + (rows - 1) * mLineSpacing;
        }

        return new float[]{mw, mh};
    }

    /**
     * Changes under 0.01 are ignored. Both spacings scale by the size ratio, so going from 12 to
     * 24 doubles them. The metrics are then recomputed, and the relayout rebuilds the lines.
     */
    public void setTextSize(float sp) {
        float size = mTextPaint.getTextSize();
        if (Math.abs(sp - size) < 0.01f) {
            return;
        }
        mTextPaint.setTextSize(sp);
        mLetterSpacing = mLetterSpacing * (sp / size);
        mLineSpacing = mLineSpacing * (sp / size);

        mFontMetrics = mTextPaint.getFontMetrics();
        requestLayout();
        invalidate();
    }

    public float getTextSize() {
        return mTextPaint.getTextSize();
    }

    private float getFontHeight() {
        // ascent is negative, so this sums ascent height, descent and leading: -30, 8 and 2 give
        // 40.
        return mFontMetrics.descent - mFontMetrics.ascent + mFontMetrics.leading;
    }

    /**
     * The value is in pixels; a relayout is needed because wrapping and the measured width depend
     * on it.
     */
    public void setLetterSpacing(float letterSpacing) {
        mLetterSpacing = letterSpacing;
        requestLayout();
        invalidate();
    }

    public void setLineSpacing(float lineSpacing) {
        mLineSpacing = lineSpacing;
        requestLayout();
        invalidate();
    }
}
