/*
 * Draws a short text label on a rounded background, sized from the measured text when it is
 * constructed.
 */
package label;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class TextLabelDrawable extends Drawable {
    public RectF bounds;
    public final Paint paint;
    public String text;
    public int backgroundColor;
    public int textColor;

    public TextLabelDrawable(String text, float size, int color, int background) {
        this.paint =new Paint(Paint.ANTI_ALIAS_FLAG);
        this.text=text;
        if(this.text==null){this.text="";}
        this.textColor=color;
        this.backgroundColor=background;
        paint.setTextSize(size);
        paint.setTextAlign(Paint.Align.CENTER);
        Rect rect=new Rect();
        paint.getTextBounds(this.text,0,this.text.length(),rect);
        // Height is 1.5 times the text's height and width adds 0.8 times that height as padding:
        // text bounds of 100 by 20 give a 116 by 30 label.
        int realHeight = (int) (rect.height()*1.5f);
        int realWidth = (int) (rect.width() + (rect.height() * 0.8f));
        this.setBounds(0,0,realWidth,realHeight);
        // bounds is copied once here, so later setBounds calls do not change where the label
        // draws.
        bounds=new RectF(this.getBounds());

    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if(bounds==null || bounds.isEmpty()){
            return;
        }
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(bounds,paint.getTextSize()/4,paint.getTextSize()/4,paint);
        paint.setColor(textColor);
        //绘制文本上下文居中（垂直）
        int countId = canvas.save();
        canvas.translate(bounds.left,bounds.top);
        Paint.FontMetrics metrics=paint.getFontMetrics();
        // Moving the baseline by half the sum of the font's top and bottom centers the glyph box
        // vertically: with top -30, bottom 8 and centerY 15, the baseline is 26.
        int baseLineY= (int) (bounds.centerY() - (metrics.top/2) - (metrics.bottom/2));
        canvas.drawText(text,bounds.centerX(),baseLineY,paint);
        canvas.restoreToCount(countId);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        // One paint draws both the background and the text, so the filter tints both.
        paint.setColorFilter(colorFilter);
    }

    @SuppressLint("WrongConstant")
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
