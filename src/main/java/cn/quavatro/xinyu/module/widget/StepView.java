/*
 * Draws a horizontal row of step markers: evenly spaced dots joined by short lines, with each
 * dot's label text below it and optional hint text above. layoutSteps turns the track width into
 * dot and line coordinates whenever the size or the set of steps changes. onDraw paints the grey
 * track, then the accent-coloured part up to progress times the track width, then the texts, each
 * coloured by whether its dot is reached. All coordinates are relative to the first dot's centre,
 * where onDraw moves the canvas origin. Each stepTexts row holds the label at index 0 and the hint
 * at index 1.
 */
package cn.quavatro.xinyu.module.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import cn.quavatro.xinyu.R;

import app.display.DisplayUtils;

public class StepView extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Flat x,y pairs, one per step, with every y equal to 0; null when there are fewer than two
     * steps or no room.
     */
    public float[] pointPositions;
    /**
     * Flat x1,y1,x2,y2 groups, one per gap between steps, in the layout Canvas.drawLines expects.
     */
    public float[] linePositions;
    public String[][] stepTexts;
    public int hintColor, accentColor;
    /**
     * Half of pointSize is the stroke of reached dots and half of itemWidth the stroke of grey
     * dots. itemWidth also sets the space kept outside the track and the base of the text offsets.
     */
    public int pointSize, itemWidth;
    public int stepCount, lineWidth, lineMargin;
    /**
     * Distance in pixels from the first dot centre to the last, set by layoutSteps.
     */
    public int trackWidth;
    /**
     * Fraction of trackWidth drawn as reached; setProgress clamps it to 0..1.
     */
    public float progress;

    public StepView(Context context) {
        super(context);
        initFromAttributes(context, null);
    }

    public StepView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(context, attrs);
    }

    public StepView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(context, attrs);
    }

    /**
     * Defaults come from a 3dp unit: 24dp dots and items, 6dp lines and 13sp text. Each one can be
     * overridden by an XML attribute.
     */
    public final void initFromAttributes(Context context, @Nullable AttributeSet attrs) {
        CharSequence[] texts = null;
        int textSize = DisplayUtils.spToPx(13.0F);
        int line = DisplayUtils.dpToPx(3.0F);
        hintColor = context.getResources().getColor(R.color.colorHint);
        accentColor = context.getResources().getColor(R.color.colorAccent);
        pointSize = itemWidth = line * 8;
        lineWidth = line * 2;
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.StepView);
            texts = array.getTextArray(R.styleable.StepView_step_texts);
            textSize = array.getDimensionPixelSize(R.styleable.StepView_step_text_size, textSize);
            stepCount = array.getInteger(R.styleable.StepView_step_step_count, stepCount);
            progress = array.getFloat(R.styleable.StepView_step_progress, progress);
            lineWidth = array.getDimensionPixelSize(R.styleable.StepView_step_line_width, lineWidth);
            lineMargin = array.getDimensionPixelSize(R.styleable.StepView_step_line_margin, lineMargin);
            pointSize = array.getDimensionPixelSize(R.styleable.StepView_step_point_size, pointSize);
            itemWidth = array.getDimensionPixelSize(R.styleable.StepView_step_item_width, itemWidth);
            hintColor = array.getColor(R.styleable.StepView_step_hint_color, hintColor);
            accentColor = array.getColor(R.styleable.StepView_step_accent_color, accentColor);
            array.recycle();
        }
        // Round caps make drawPoint render circles whose diameter is the stroke width and give the
        // lines rounded ends. Centre alignment puts the middle of each text on its dot.
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);
        if (texts != null) {
            // More texts than the declared count raise stepCount so each text gets a step; a
            // larger declared count leaves the trailing steps without text.
            stepCount = Math.max(stepCount, texts.length);
        }
        if (stepCount > 0) {
            stepTexts = new String[stepCount][2];
            for (int i = 0, l = texts == null ? 0 : texts.length; i < l; i++) {
                stepTexts[i][0] = texts[i] == null ? null : (String) texts[i];
            }
        }
    }



    public void drawLines(Canvas canvas) {
        if (linePositions == null && pointPositions == null) {
            return;
        }
        paint.setColor(hintColor);
        paint.setStyle(Paint.Style.STROKE);
        if (linePositions != null && linePositions.length > 0) {
            // These are integer halves: with the defaults, lines are stroked 3dp wide and grey
            // dots are 12dp across.
            paint.setStrokeWidth(lineWidth / 2);
            canvas.drawLines(linePositions, paint);
        }
        if (this.pointPositions != null && this.pointPositions.length > 0) {
            paint.setStrokeWidth(itemWidth / 2);
            canvas.drawPoints(pointPositions, paint);
        }
    }

    public void drawProgress(Canvas canvas) {
        paint.setColor(accentColor);
        paint.setStyle(Paint.Style.STROKE);
        float progressX = trackWidth * progress;
        // Positions are rebuilt on size and step changes. The length checks skip drawing when they
        // were laid out for a different stepCount.
        if (progress > 0 && linePositions != null && linePositions.length == 4 * (stepCount - 1)) {
            paint.setStrokeWidth(lineWidth / 2);
            for (int i = 0, off; i < stepCount - 1; i++) {
                off = i * 4;
                // Segments are walked left to right and the loop stops at the first one that
                // starts past progressX; a segment that progressX reaches is cut at that point.
                // Example: 3 steps, track 600, lineWidth 18 and lineMargin 0 give segments 9..291
                // and 309..591. Progress 0.5 gives progressX 300, so the first segment is drawn
                // whole and the second not at all.
                if (linePositions[off] > progressX - 0.01f) {
                    break;
                }
                canvas.drawLine(linePositions[off], linePositions[off + 1], Math.min(progressX, linePositions[off + 2]), linePositions[off + 3], paint);
            }
        }
        if (this.pointPositions != null && this.pointPositions.length == this.stepCount * 2) {
            paint.setStrokeWidth(pointSize / 2);
            for (int i = 0, off; i < stepCount; i++) {
                off = i * 2;
                // The 0.01 tolerance counts a dot exactly at progressX as reached; in the example
                // above the dots at 0 and 300 turn accent and the one at 600 stays grey.
                if (this.pointPositions[off] > progressX + 0.01f) {
                    break;
                }
                canvas.drawPoint(this.pointPositions[off], this.pointPositions[off + 1], paint);
            }
        }
    }

    public void drawStepLabels(Canvas canvas) {
        if (this.pointPositions == null) {
            return;
        }
        if (this.pointPositions.length != this.stepCount * 2) {
            return;
        }
        // 绘制步骤分段文字
        float progressX = trackWidth * progress;
        paint.setStyle(Paint.Style.FILL);
        // A label's baseline sits half an item width plus 0.8 text sizes below the dot centre; a
        // hint's baseline sits half an item width above it.
        float y = itemWidth / 2 + paint.getTextSize() * 0.8f;
        float y2 = itemWidth / 2;
        for (int i = 0, l = stepTexts.length, off = 0; i < l; i++) {
            if (stepTexts[i] == null || stepTexts[i].length < 1) {
                continue;
            }
            off = i * 2;
            // Text colour uses the same reached test as the dots.
            paint.setColor(this.pointPositions[off] > progressX + 0.01f ? hintColor : accentColor);
            if (!TextUtils.isEmpty(stepTexts[i][0])) {
                canvas.drawText(stepTexts[i][0], pointPositions[off], pointPositions[off + 1] + y, paint);
            }
            if (stepTexts[i].length > 1 && !TextUtils.isEmpty(stepTexts[i][1])) {
                canvas.drawText(stepTexts[i][1], pointPositions[off], pointPositions[off + 1] - y2, paint);
            }
        }
    }

    public void layoutSteps(int track) {
        // Fewer than two steps, or a track under one pixel, clears both arrays, and the draw
        // methods then skip their work.
        if (stepCount < 2 || track < 1) {
            linePositions = null;
            pointPositions = null;
            return;
        }
        // Example: 4 steps on a 300 px track put the dots at 0, 100, 200 and 300.
        float segmentWidth = 1.0f * track / (stepCount - 1);

        pointPositions = new float[stepCount * 2];
        linePositions = new float[(stepCount - 1) * 4];

        // 节点
        for (int i = 0, off = 0, l = stepCount; i < l; i++) {
            off = i * 2;
            pointPositions[off] = i * segmentWidth;
            pointPositions[off + 1] = 0;
        }
        // 线段
        float lineOf = lineWidth / 2f + lineMargin;
        float lineLen = segmentWidth - lineOf * 2;
        for (int i = 0, off = 0, l = stepCount - 1; i < l; i++) {
            off = i * 4;
            linePositions[off] = i * segmentWidth + lineOf;
            linePositions[off + 1] = 0;
            linePositions[off + 2] = linePositions[off] + lineLen;
            linePositions[off + 3] = 0;
        }
        trackWidth = track;
    }

    /**
     * The step count is the larger of count and the text array length. The layout is rebuilt from
     * the current width with the same formula as onSizeChanged. Before the first layout the width
     * is 0, so the arrays stay cleared until onSizeChanged runs.
     */
    public void setStep(int count, String[] stepText) {
        stepCount = Math.max(count, stepText == null ? 0 : stepText.length);
        if (stepCount > 0) {
            stepTexts = new String[stepCount][2];
            for (int i = 0, l = stepText == null ? 0 : stepText.length; i < l; i++) {
                stepTexts[i][0] = stepText[i] == null ? null : stepText[i];
            }
        }
        layoutSteps(getWidth() - this.getPaddingLeft() - this.getPaddingRight() - itemWidth);
        postInvalidate();
    }

    /**
     * Works like the other overload, but copies both label and hint from each row, skips null
     * rows, and drops all texts when the count comes out as 0.
     */
    public void setStep(int count, String[][] stepText) {
        stepCount = Math.max(count, stepText == null ? 0 : stepText.length);
        if (stepCount > 0) {
            stepTexts = new String[stepCount][2];
            for (int i = 0, l = stepText == null ? 0 : stepText.length; i < l; i++) {
                if (stepText[i] != null) {
                    if(stepText[i].length > 0) {
                        stepTexts[i][0] = stepText[i][0];
                    }
                    if(stepText[i].length > 1){
                        stepTexts[i][1] = stepText[i][1];
                    }
                }
            }
        }else{
            stepTexts = null;
        }
        layoutSteps(getWidth() - this.getPaddingLeft() - this.getPaddingRight() - itemWidth);
        postInvalidate();
    }

    public void setStepText(int num, String text) {
        // Indexes at or past the text count are ignored. A redraw only happens when the text
        // changes, and TextUtils.equals treats two nulls as equal.
        if(stepTexts != null && stepTexts.length > num && !TextUtils.equals(stepTexts[num][0], text)){
            stepTexts[num][0] = text;
            postInvalidate();
        }
    }

    public void setStepHint(int num, String text) {
        // Follows the same rules as setStepText, for the hint slot.
        if(stepTexts != null && stepTexts.length > num && !TextUtils.equals(stepTexts[num][1], text)){
            stepTexts[num][1] = text;
            postInvalidate();
        }
    }

    public void setProgress(float value) {
        // Example: 1.3 becomes 1 and -0.2 becomes 0. Changes of 0.0001 or less are dropped without
        // a redraw.
        float checked = Math.max(0f, Math.min(1f, value));
        if (Math.abs(checked - progress) > 0.0001f) {
            progress = checked;
            postInvalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        int height = getMeasuredHeight() - this.getPaddingTop() - this.getPaddingBottom();
        if (height < 1 || stepCount < 2) {
            return;
        }
        // The origin moves to the first dot's centre: half an item width right of the left padding
        // and halfway down the content area. The draw order puts progress over the grey track and
        // the texts on top.
        float centerHeight = height / 2f, centerLeft = getPaddingLeft() + itemWidth / 2;
        canvas.translate(centerLeft, this.getPaddingTop() + centerHeight);
        drawLines(canvas);
        drawProgress(canvas);
        drawStepLabels(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (widthMode != MeasureSpec.EXACTLY) {
            // The view asks for two item widths per step plus padding. EXACTLY keeps the given
            // size, AT_MOST takes the smaller of the two, and UNSPECIFIED takes the desired size.
            // Example: 3 steps with 24dp items want 144dp plus padding.
            int desiredWidth = this.getPaddingLeft() + this.getPaddingRight() + itemWidth*2 * stepCount;
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(desiredWidth, width);
            } else {
                width = desiredWidth;
            }
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            // Two and a half text sizes plus one item width leave room for a hint line above the
            // dots and a label line below them.
            int desiredHeight = (int) (paint.getTextSize() * 2.5f) + itemWidth + this.getPaddingTop() + this.getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(desiredHeight, height);
            } else {
                height = desiredHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Half an item width is kept beyond each outer dot centre, inside the padding.
        int track = w - this.getPaddingLeft() - this.getPaddingRight() - itemWidth;
        layoutSteps(track);
    }
}
