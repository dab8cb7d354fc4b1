/*
 * Draws a color swatch as a rounded rectangle in one of four styles: a transparent color shows an
 * outlined box with a plus sign, a selected color gets an outer ring around a fill, a color equal
 * to the background color gets a darker outline, and any other color is a plain fill. Line width,
 * radius and colors start from defaults, then XML attributes, then setters, and each setter
 * redraws only on a real change. One lazily built Paint is shared by every drawing step.
 */
package cn.quavatro.xinyu.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.RequiresApi;

import cn.quavatro.base.utills.SystemUtil;
import cn.quavatro.xinyu.R;

public class ColorView extends View {
    private int mDefaultSize;
    private int mLineWidth;
    private int mColor;
    private int mDefaultColor;
    private int mBackgroundColor;
    /**
     * Set only by setColor(int, int): true when the color equals the selection color passed with
     * it.
     */
    private boolean mIsSelect;
    private float mRadius;
    private Paint mPaint;

    /**
     * Reused by every drawing step to avoid allocating during draws; each step sets all four edges
     * before use.
     */
    private final RectF mDrawRect = new RectF();

    public ColorView(Context context) {
        super(context);
        init(context, null);
    }

    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ColorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs){
        // Defaults come first so that any attribute missing from the XML keeps them.
        mDefaultSize = SystemUtil.dip2px(getContext(),20.0f);
        mLineWidth = SystemUtil.dip2px(getContext(),1.2f);
        mRadius = SystemUtil.dip2px(getContext(),3.6f);
        mColor = Color.WHITE;
        mDefaultColor = Color.GRAY;
        mBackgroundColor = Color.WHITE;

        if(attrs != null){
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ColorView);
            mLineWidth = ta.getDimensionPixelSize(R.styleable.ColorView_colorview_line_width,mLineWidth);
            // Read as an int pixel size, so the float default is cast for the fallback and its
            // fraction dropped.
            mRadius = ta.getDimensionPixelSize(R.styleable.ColorView_colorview_radius,(int)mRadius);
            mColor = ta.getColor(R.styleable.ColorView_colorview_color,mColor);
            mDefaultColor = ta.getColor(R.styleable.ColorView_colorview_default_color,mDefaultColor);
            mBackgroundColor = ta.getColor(R.styleable.ColorView_colorview_background,mBackgroundColor);
            ta.recycle();
        }
    }

    public int getLineWidth() {
        return mLineWidth;
    }

    public void setLineWidth(int lineWidth) {
        if(lineWidth!=mLineWidth){
            mLineWidth = lineWidth;
            if(mPaint!=null){
                mPaint.setStrokeWidth(lineWidth);
            }
            invalidate();
        }
    }

    public float getRadius(){
        return mRadius;
    }

    public void setRadius(float radius){
        if(Math.abs(mRadius-radius)>0.0001){
            mRadius = radius;
            invalidate();
        }
    }

    public int getColor() {
        return mColor;
    }

    /**
     * Derives selection from equality, e.g. setColor(RED, RED) selects and setColor(RED, BLUE)
     * deselects; redraws once if the color or the selection changed.
     */
    public void setColor(int color,int selectColor) {
        boolean changed = false;
        if(mColor!=color){
            changed = true;
            mColor = color;
        }
        if(mIsSelect != (color==selectColor)){
            changed = true;
            this.mIsSelect = color==selectColor;
        }
        if(changed){
            invalidate();
        }
    }

    /**
     * Leaves the selected state from the last setColor(int, int) call unchanged.
     */
    public void setColor(int color) {
        if(color!=mColor){
            mColor = color;
            invalidate();
        }
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        if(backgroundColor!=mBackgroundColor){
            mBackgroundColor = backgroundColor;
            invalidate();
        }
    }

    public int getDefaultColor() {
        return mDefaultColor;
    }

    public void setDefaultColor(int defaultColor) {
        if(defaultColor!= mDefaultColor){
            mDefaultColor = defaultColor;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The shared paint keeps the last step's color and style, so every step sets both before
        // drawing.
        Paint paint = getPaint();
        // Checked first, so a transparent color never shows the selection ring.
        if(mColor==Color.TRANSPARENT){
            // Keeps mDefaultColor's RGB and forces alpha to 0x76: Color.GRAY (0xFF888888) becomes
            // 0x76888888.
            paint.setColor(0x76_000000|(mDefaultColor&0x00_FFFFFF));
            paint.setStyle(Paint.Style.STROKE);
            // A stroke is centered on the edge, so insetting by half its width keeps it inside the
            // padded area.
            float offset = 1.0f*mLineWidth/2;
            mDrawRect.set(getPaddingLeft()+offset,getPaddingTop()+offset,canvas.getWidth()-getPaddingRight()-offset,canvas.getHeight()-getPaddingBottom()-offset);
            canvas.drawRoundRect(mDrawRect,mRadius,mRadius,paint);

            paint.setColor(mDefaultColor);
            paint.setStyle(Paint.Style.FILL);
            // Each arm reaches a quarter of the content width from the center: 60px wide with no
            // padding gives size 15, so each bar is 30px long and two line widths thick.
            float size = 0.25f*(canvas.getWidth()-getPaddingRight()-getPaddingLeft());
            float centerX = mDrawRect.centerX();
            float centerY = mDrawRect.centerY();
            offset = 1.0f*mLineWidth;
            mDrawRect.set(centerX-size,centerY-offset,centerX+size,centerY+offset);
            canvas.drawRoundRect(mDrawRect,offset,offset,paint);

            mDrawRect.set(centerX-offset,centerY-size,centerX+offset,centerY+size);
            canvas.drawRoundRect(mDrawRect,offset,offset,paint);

        }else if(mIsSelect){
            // 绘制外圈
            paint.setColor(mDefaultColor);
            paint.setStyle(Paint.Style.STROKE);
            float offset = 1.0f*mLineWidth/2;
            // Drawn at the view edge, ignoring padding, so the padding becomes the gap between
            // ring and fill; the corner radii add half the left and top padding.
            mDrawRect.set(offset,offset,canvas.getWidth()-offset,canvas.getHeight()-offset);
            canvas.drawRoundRect(mDrawRect,mRadius+1.0f*getPaddingLeft()/2,mRadius+1.0f*getPaddingTop()/2,paint);

            // 绘制填充区域
            paint.setColor(mColor);
            paint.setStyle(Paint.Style.FILL);
            mDrawRect.set(getPaddingLeft(),getPaddingTop(),canvas.getWidth()-getPaddingRight(),canvas.getHeight()-getPaddingBottom());
            canvas.drawRoundRect(mDrawRect,mRadius,mRadius,paint);

        }else if(mColor == mBackgroundColor){
            paint.setColor(mColor);
            paint.setStyle(Paint.Style.FILL);
            // Inset by a full line width, radius reduced by half of it, leaving room for the
            // outline drawn next.
            float offset = 1.0f*mLineWidth;
            mDrawRect.set(getPaddingLeft()+offset,getPaddingTop()+offset,canvas.getWidth()-getPaddingRight()-offset,canvas.getHeight()-getPaddingBottom()-offset);
            canvas.drawRoundRect(mDrawRect,mRadius-offset/2,mRadius-offset/2,paint);

            // Same alpha replacement as above, but with 0xA0.
            paint.setColor(0xA0_000000|(mDefaultColor&0x00_FFFFFF));
            paint.setStyle(Paint.Style.STROKE);
            offset = 1.0f*mLineWidth/2;
            mDrawRect.set(getPaddingLeft()+offset,getPaddingTop()+offset,canvas.getWidth()-getPaddingRight()-offset,canvas.getHeight()-getPaddingBottom()-offset);
            canvas.drawRoundRect(mDrawRect,mRadius,mRadius,paint);
        }else {
            paint.setColor(mColor);
            paint.setStyle(Paint.Style.FILL);
            mDrawRect.set(getPaddingLeft(),getPaddingTop(),canvas.getWidth()-getPaddingRight(),canvas.getHeight()-getPaddingBottom());
            canvas.drawRoundRect(mDrawRect,mRadius,mRadius,paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only an EXACTLY spec's size is used; otherwise width is mDefaultSize minus horizontal
        // padding, e.g. 60 with 6px per side gives 48. Height copies width unless its own spec is
        // EXACTLY.
        int width = MeasureSpec.getMode(widthMeasureSpec)== MeasureSpec.EXACTLY?MeasureSpec.getSize(widthMeasureSpec):mDefaultSize-getPaddingLeft()-getPaddingRight();
        setMeasuredDimension(width,MeasureSpec.getMode(heightMeasureSpec)== MeasureSpec.EXACTLY?MeasureSpec.getSize(heightMeasureSpec):width);
    }

    private Paint getPaint(){
        // The paint is built on first draw; setLineWidth keeps its stroke width up to date.
        if(mPaint==null){
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setStrokeWidth(mLineWidth);
        }
        return mPaint;
    }
}
