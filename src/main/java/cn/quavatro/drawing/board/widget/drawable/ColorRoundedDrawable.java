/*
 * Fills the whole canvas with a rounded rectangle using one lazily created paint. Colour, shader,
 * shadow layer and alpha setters change that paint and redraw. The rectangle comes from the canvas
 * size rather than getBounds, and the corner radius is capped at the canvas's shorter side.
 */
package cn.quavatro.drawing.board.widget.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * 绘制指定弧度的矩形背景
 */
public class ColorRoundedDrawable extends Drawable {

    private Paint mPaint;

    /**
     * Reused on every draw so drawing allocates nothing.
     */
    private RectF mBounds = new RectF();
    private float mRadius;

    public ColorRoundedDrawable(){
        // With no colour given, the paint stays transparent and nothing visible is drawn until
        // setColor or setShader is called.
        this.mRadius = 0;
    }

    public ColorRoundedDrawable(float radius){
        this.mRadius = radius;
    }

    public ColorRoundedDrawable(float radius, int fillColor){
        this.mRadius = radius;
        getPaint().setColor(fillColor);
    }

    public ColorRoundedDrawable(float radius, int fillColor, float shadow, float dx, float dy, int colorShadow){
        this.mRadius = radius;
        getPaint().setColor(fillColor);
        getPaint().setShadowLayer(shadow, dx, dy, colorShadow);
    }

    public void setColor(int color){
        getPaint().setColor(color);
        invalidateSelf();
    }

    public void setShader(Shader shader){
        getPaint().setShader(shader);
        invalidateSelf();
    }

    public void setShadowLayer(float shadow, float dx, float dy, int colorShadow){
        getPaint().setShadowLayer(shadow, dx, dy, colorShadow);
        invalidateSelf();
    }

    public float getRadius() {
        return mRadius;
    }

    public void setRadius(float radius) {
        mRadius = radius;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // Reported as translucent whatever the colour, since corners and fill may be transparent.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * 绘制画笔
     */
    public Paint getPaint(){
        if(mPaint == null){
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.TRANSPARENT);
        }
        return mPaint;
    }


    @Override
    public void draw(Canvas canvas) {
        mBounds.set(0,0,canvas.getWidth(),canvas.getHeight());
        // Skipped when the canvas width or height is zero.
        if (!mBounds.isEmpty()) {
            float px = Math.min(canvas.getWidth(),canvas.getHeight());
            // Example: on a 200x80 canvas with radius 120, px is 80, so 80 is used for both corner
            // radii.
            float minRaduis = mRadius > px ? px : mRadius;

            canvas.drawRoundRect(mBounds, minRaduis, minRaduis, getPaint());
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Changing alpha here does not call invalidateSelf.
        getPaint().setAlpha(alpha);
    }

}
