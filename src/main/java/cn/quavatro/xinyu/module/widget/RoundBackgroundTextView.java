/*
 * A centered text view that paints its own rounded fill behind the text instead of using a
 * background drawable. setBackgroundColor creates, recolors or drops the fill paint, onSizeChanged
 * records the full view bounds, and onDraw draws the rounded rectangle before letting the text
 * view draw the text on top. Nothing is filled until there is a nonzero color, a nonempty size and
 * a non-negative radius.
 */
package cn.quavatro.xinyu.module.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class RoundBackgroundTextView extends AppCompatTextView {


    public final RectF bounds=new RectF();
    public Paint backgroundPaint;
    /**
     * A negative value turns the fill off in onDraw, and a positive value caps the corner radius.
     */
    public int radius = 0;

    public RoundBackgroundTextView(@NonNull Context context) {
        super(context);
        init(context,null);
    }

    public RoundBackgroundTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public RoundBackgroundTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    private void init(Context context,@Nullable AttributeSet attrs){
        setGravity(Gravity.CENTER);
    }

    /**
     * Restores the fully rounded default.
     */
    public final void resetRadius(){
        radius=0;
    }

    public void setBackgroundRadius(int radius) {
        this.radius = radius;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if(radius>=0&&backgroundPaint!=null&&!bounds.isEmpty()){
            // a radius of 0 means fully rounded ends
            float radius=Math.min(bounds.width(),bounds.height());
            // A positive stored radius can only shrink the corners. With 100x40 bounds, radius 8
            // draws 8-pixel corners, while radius 60 stays at 40.
            if(this.radius>0){
                radius=Math.min(this.radius,radius);
            }
            canvas.drawRoundRect(bounds,radius,radius,backgroundPaint);
        }
        // The fill is drawn before super.onDraw so that the text lands on top of it.
        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bounds cover the whole view and ignore padding.
        bounds.set(0,0,w,h);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Color 0 discards the paint, which turns the fill off. The platform background is never
        // changed because super is not called.
        if(color!=0){
            if(backgroundPaint==null){
                backgroundPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
                backgroundPaint.setAntiAlias(true);
                backgroundPaint.setStyle(Paint.Style.FILL);
            }
            backgroundPaint.setColor(color);
        }else{
            backgroundPaint=null;
        }
        invalidate();
    }
}
