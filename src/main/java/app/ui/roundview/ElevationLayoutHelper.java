/*
 * Draws a rounded, optionally shadowed background for a host view and clips later drawing to a
 * rounded shape. readAttributes or setBackgroundStyle sets the radius and builds the fill paint.
 * updateLayout must then run with the view's size to fill in bounds and clipPath, and draw paints
 * and clips using that shared state. Until updateLayout has run, bounds is empty and clipPath is
 * null, so draw does nothing.
 */
package app.ui.roundview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.quavatro.xinyu.R;

import app.geometry.DensityUtil;

import app.display.DisplayUtils;

public class ElevationLayoutHelper {

    /**
     * 边角半径，用于背景绘制和裁切
     */
    public float cornerRadius;
    /**
     * Stays null when the fill colour is 0, which turns off the background fill and its shadow
     * together.
     */
    public Paint fillPaint;
    public RectF bounds = new RectF();
    public Path clipPath;

    public void draw(@NonNull View view, @NonNull Canvas canvas) {

        if (fillPaint != null && !bounds.isEmpty()) {
            // The corner radius is capped at the smaller canvas side rather than at the size of
            // bounds.
            float radius = Math.min(Math.min(canvas.getWidth(), canvas.getHeight()), cornerRadius);
            canvas.drawRoundRect(bounds, radius, radius, fillPaint);
        }

        if (clipPath != null && !clipPath.isEmpty()) {
            // INTERSECT only narrows the current clip, so it affects what is drawn on this canvas
            // after draw returns.
            canvas.clipPath(clipPath, Region.Op.INTERSECT);
        }

    }

    public void setBackgroundStyle(@NonNull View view, float cornerRadius, int fillColor, int shadowColor, float shadowRadius, float dx, float dy) {
        this.cornerRadius = cornerRadius;
        if (fillColor != 0) {
            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(fillColor);

            // A shadow needs both a positive blur radius and a non-zero colour, and it is attached
            // to the fill paint, so it exists only when there is a fill.
            if (shadowRadius > 0 && shadowColor != 0) {
                // Before Android P, hardware-accelerated drawing does not render setShadowLayer on
                // shapes, so the view is switched to a software layer.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                fillPaint.setShadowLayer(shadowRadius, dx, dy, shadowColor);
            }
        }
    }

    public void readAttributes(@NonNull View view, Context context, @Nullable AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ElevationLayout);

        // Defaults are the colorNavigation colour for the fill, a 5 dp corner radius, a 3 dp
        // shadow blur and no shadow offset.
        int fillColor = a.getColor(
                R.styleable.ElevationLayout_elevation_fill_color, context.getResources().getColor(cn.quavatro.ui.R.color.colorNavigation));

        int shadowColor = a.getColor(
                R.styleable.ElevationLayout_elevation_shadow_color, 303174162);

        float cornerRadius = a.getDimension(R.styleable.ElevationLayout_elevation_radius, DisplayUtils.dpToPx(5));
        float shadowRadius = a.getDimension(R.styleable.ElevationLayout_elevation_shadow_radius, DisplayUtils.dpToPx(3));
        float shadowX = a.getDimension(R.styleable.ElevationLayout_elevation_shadow_x, 0);
        float shadowY = a.getDimension(R.styleable.ElevationLayout_elevation_shadow_y, 0);

        a.recycle();

        setBackgroundStyle(view,cornerRadius, fillColor, shadowColor, shadowRadius, shadowX, shadowY);

    }

    public void updateLayout(@NonNull View view, int width, int height) {
        // Bounds are the view size minus padding: a 200x100 view with 10 px padding on every side
        // gives (10,10)-(190,90).
        bounds.set(view.getPaddingLeft(), view.getPaddingTop(), width - view.getPaddingRight(), height - view.getPaddingBottom());

        if (cornerRadius > 0) {
            float w = bounds.width(), h = bounds.height();
            // The path is built at the origin from the inner width and height, then shifted by the
            // left and top padding so it lines up with bounds.
            clipPath = DensityUtil.createRoundPath(w, h, new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius});
        } else {
            // A radius of 0 or less drops any earlier path, so draw stops clipping.
            clipPath = null;
        }

        if (clipPath != null) {
            clipPath.offset(view.getPaddingLeft(), view.getPaddingTop());
        }
    }

}
