/*
 * Paints a filled and/or stroked rounded rectangle behind a host view and clips later drawing to
 * rounded corners. readAttributes loads the radius, colours and stroke width, and it creates the
 * shared paint through release when either colour is non-zero. onSizeChanged sets bounds and
 * builds clipPath, and draw then uses all of these. If the fill and stroke colours are both 0,
 * paint stays null and draw returns at once unless release is called.
 */
package app.ui.roundview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.quavatro.xinyu.R;

import app.geometry.DensityUtil;

import app.display.DisplayUtils;

public class RoundLayoutHelper {


    /**
     * 边角半径，仅自定义绘制背景时有效
     */
    public float cornerRadius;
    /**
     * 背景色
     */
    public int fillColor;
    /**
     * 边框颜色
     */
    public int strokeColor;
    /**
     * 边框粗细
     */
    public float strokeWidth;
    /**
     * Created by release and reused for both fill and stroke, which is why draw sets the colour
     * and style again before each shape.
     */
    public Paint paint;
    public final RectF bounds = new RectF();
    public Path clipPath;

    public void draw(@NonNull View view, @NonNull Canvas canvas) {

        if (this.paint == null || bounds.isEmpty()) {
            return;
        }


        // Radius is capped at half the shorter side: for 100x40 bounds and a 30 px corner radius,
        // min is 20 and the corners use 20.
        float min = Math.min(bounds.width(), bounds.height()) / 2;
        float radius = Math.min(min, cornerRadius);

        // 背景
        if (fillColor != 0) {
            paint.setColor(fillColor);
            paint.setStyle(Paint.Style.FILL);
            if (radius > 0) {
                canvas.drawRoundRect(bounds, radius, radius, paint);
            } else {
                canvas.drawRect(bounds, paint);
            }
        }

        // 描边
        if (strokeColor != 0 && strokeWidth > 0) {
            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            // 内缩半个描边，避免被裁切
            RectF strokeRect = new RectF(bounds);
            strokeRect.inset(strokeWidth / 2f, strokeWidth / 2f);
            if (radius > 0) {
                canvas.drawRoundRect(strokeRect, radius, radius, paint);
            } else {
                canvas.drawRect(strokeRect, paint);
            }
        }

        // 裁切区域只有在有圆角时才做
        if (clipPath != null && !clipPath.isEmpty() && cornerRadius > 0) {
            canvas.clipPath(clipPath);
        }
    }

    public int getFillColor() {
        return fillColor;
    }

    /**
     * Returns the paint, creating an anti-aliased one on the first call; later calls return the
     * same instance.
     */
    public final Paint release() {

        if (this.paint == null) {
            this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.paint.setAntiAlias(true);
        }
        return paint;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void readAttributes(@NonNull View view, Context context, @Nullable AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundLayout);

        cornerRadius = a.getDimension(R.styleable.RoundLayout_round_radius, DisplayUtils.dpToPx(6));
        strokeWidth = a.getDimension(R.styleable.RoundLayout_round_stroke_width, DisplayUtils.dpToPx(0));
        // The default stroke colour is non-zero, so the paint gets created even with no fill, but
        // draw still skips the stroke while strokeWidth keeps its 0 default.
        strokeColor = a.getColor(R.styleable.RoundLayout_round_stroke_color, 0x22121212);
        fillColor = a.getColor(
                R.styleable.RoundLayout_round_fill_color, 0);

        a.recycle();

        if (fillColor != 0 || strokeColor != 0) {
            release();
        }

    }

    public void onSizeChanged(@NonNull View view, int w, int h) {

        // Bounds cover the whole view and ignore padding.
        bounds.set(0, 0, w, h);

        // The clip path is rebuilt only when a paint exists, the bounds are non-empty and the
        // radius is positive; otherwise clipPath is left as it was.
        if (this.paint != null && !bounds.isEmpty() && cornerRadius > 0) {
            float min = Math.min(bounds.width(), bounds.height()) / 2;
            float radius = Math.min(min, cornerRadius);
            clipPath = DensityUtil.createRoundRectPath(w, h, radius, radius, radius, radius);
        }
    }

    /**
     * The setters only store a value; they do not create the paint or rebuild clipPath, so a new
     * radius reaches the clip only at the next onSizeChanged.
     */
    public void setFillColor(int color) {
        this.fillColor = color;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

}
