// Stand-in for Fresco's com.facebook.drawee.drawable.ProgressBarDrawable: a bar along the bottom showing the level.
package com.facebook.drawee.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class ProgressBarDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = 0x80007AFF;
    private int backgroundColor = 0x80000000;
    private int barWidth = 20;
    private int padding = 10;

    public void setColor(int color) {
        this.color = color;
        invalidateSelf();
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        invalidateSelf();
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int top = bounds.bottom - padding - barWidth;
        int width = bounds.width() - 2 * padding;
        paint.setColor(backgroundColor);
        canvas.drawRect(bounds.left + padding, top, bounds.left + padding + width, top + barWidth, paint);
        paint.setColor(color);
        canvas.drawRect(bounds.left + padding, top, bounds.left + padding + width * getLevel() / 10000f, top + barWidth, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
