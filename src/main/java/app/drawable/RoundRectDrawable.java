/*
 * Fills the whole canvas with a rounded rectangle. It uses a lazily created paint that starts
 * fully transparent, so nothing shows until a colour or shader is set. Setters change the radius
 * or the shared paint and redraw, while the constructors set the same state without redrawing. The
 * drawn radius is capped at the canvas's shorter side.
 */
package app.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RoundRectDrawable extends Drawable {

    public float radius;
    public Paint paint;
    /**
     * Reused on every draw to avoid allocating a rect per frame.
     */
    public RectF bounds = new RectF();

    public RoundRectDrawable() {
    }

    public Paint getPaint() {
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.TRANSPARENT);
        }
        return paint;
    }

    public float getRadius() {
        return radius;
    }

    public void setColor(int color) {
        getPaint().setColor(color);
        invalidateSelf();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidateSelf();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Size comes from the canvas, not getBounds, so the shape always fills the whole canvas it
        // is drawn into.
        bounds.set(0, 0, canvas.getWidth(), canvas.getHeight());
        if (bounds.isEmpty()) {
            return;
        }
        // Example: radius 100 on a 60x200 canvas is drawn with radius 60.
        float radius = this.radius > Math.min(canvas.getWidth(), canvas.getHeight()) ? Math.min(canvas.getWidth(), canvas.getHeight()) : this.radius;
        canvas.drawRoundRect(bounds, radius, radius, getPaint());
    }

    public void setShader(Shader shader) {
        getPaint().setShader(shader);
        invalidateSelf();
    }

    /**
     * The shadow is drawn with the paint's fill, so a transparent fill casts no visible shadow.
     */
    public void setShadow(float radius, float dx, float dy, @ColorInt int color) {
        getPaint().setShadowLayer(radius, dx, dy, color);
        invalidateSelf();
    }

    public RoundRectDrawable(float radius) {
        this.radius = radius;
    }

    public RoundRectDrawable(float radius, int color) {
        this.radius = radius;
        getPaint().setColor(color);
    }

    public RoundRectDrawable(float radius, int color, float shadowRadius, float shadowDx, float shadowDy, @ColorInt int shadowColor) {
        this.radius = radius;
        getPaint().setColor(color);
        // The shadow is applied only when the fill and shadow colours are both non-transparent and
        // the shadow radius is positive; otherwise the paint keeps no shadow layer.
        if (color != Color.TRANSPARENT
                && shadowColor != Color.TRANSPARENT
                && shadowRadius > 0) {
            getPaint().setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        // Unlike the other setters, this does not redraw.
        getPaint().setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }
}
