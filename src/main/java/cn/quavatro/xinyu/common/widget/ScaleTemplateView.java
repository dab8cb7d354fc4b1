/*
 * Draws a preview icon for an aspect ratio: a filled circle as wide as the view, a
 * rounded-rectangle outline inside it shaped by mRectScale, and an optional caption below. init
 * reads the colors, caption, sizes and ratio from XML attributes; mRectScale stays 0 when unset,
 * and 0 selects a glyph of two corner brackets joined by a diagonal instead of a ratio box.
 * onMeasure reserves a square plus 1.5 text sizes of height, and onDraw lays everything out from
 * the canvas width alone. One lazily built Paint serves measuring and every drawing step, so each
 * step sets its own style and color.
 */
package cn.quavatro.xinyu.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import cn.quavatro.base.utills.SystemUtil;
import cn.quavatro.xinyu.R;

public class ScaleTemplateView extends View {

    private Paint mPaint;
    private int mColor,mBackgroundColor;
    private float mRectScale,mRectRadius,mRectStrokeWidth;
    private Rect mTextBounds = new Rect();
    private String mText;
    private float mTextSize ;

    private RectF mRectBounds = new RectF();

    public ScaleTemplateView(Context context) {
        super(context);
        init(context,null);
    }

    public ScaleTemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public ScaleTemplateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    public ScaleTemplateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs){
        mTextSize = SystemUtil.sp2px(context,12);
        // Stroke width and corner radius share one default of 1.2dp in pixels, and each may be
        // overridden below.
        mRectStrokeWidth = mRectRadius = SystemUtil.dip2px(context,1.2f);
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ScaleTemplateView);
            mColor = array.getColor(R.styleable.ScaleTemplateView_template_color, Color.GRAY);
            mBackgroundColor = array.getColor(R.styleable.ScaleTemplateView_template_background_color, Color.parseColor("#f2f2f2"));
            mText = array.getString(R.styleable.ScaleTemplateView_template_text);
            mTextSize = array.getDimension(R.styleable.ScaleTemplateView_template_text_size,mTextSize);
            // mRectScale is still 0 here, so an absent attribute keeps it 0 and onDraw takes the
            // glyph branch.
            mRectScale = array.getFloat(R.styleable.ScaleTemplateView_template_rect_scale,mRectScale);
            mRectRadius = array.getDimension(R.styleable.ScaleTemplateView_template_rect_radius,mRectRadius);
            mRectStrokeWidth = array.getDimension(R.styleable.ScaleTemplateView_template_rect_stroke_width,mRectStrokeWidth);
            array.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the width drives the layout: circle and boxes fit in the top width-by-width square,
        // and the caption uses the strip that onMeasure added below it.
        float size = canvas.getWidth();
        if(size > 0){
            Paint paint = getPaint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(mBackgroundColor);
            // size becomes both the radius and the center coordinate, e.g. a 120px wide view gets
            // a circle of radius 60 centered at (60,60).
            size = size/2;
            canvas.drawCircle(size,size,size,paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(mColor);
            // The scale is tested within ±0.0001 of zero rather than with ==, so any float that is
            // effectively zero lands here.
            if(mRectScale > -0.0001 && mRectScale < 0.0001){ // 无法显示图片
                // Right and bottom are inset by the left and top padding respectively, so the box
                // is square when those two paddings are equal.
                mRectBounds.set(getPaddingLeft(),getPaddingTop(),canvas.getWidth() - getPaddingLeft(),canvas.getWidth() - getPaddingTop());
                Path path = new Path();

                // For a 120px box at zero padding the inset is 20: brackets
                // (20,80)-(20,100)-(40,100) and (100,40)-(100,20)-(80,20), joined by a diagonal
                // from (100,20) to (20,100).
                float inset = mRectBounds.width()/6;

                path.moveTo(mRectBounds.left + inset, mRectBounds.bottom - 2* inset);
                path.lineTo(mRectBounds.left + inset, mRectBounds.bottom - inset );
                path.lineTo(mRectBounds.left + 2 * inset, mRectBounds.bottom - inset);

                path.moveTo(mRectBounds.right - inset, mRectBounds.top + 2* inset);
                path.lineTo(mRectBounds.right - inset, mRectBounds.top + inset );
                path.lineTo(mRectBounds.right - 2 * inset, mRectBounds.top + inset);

                path.moveTo(mRectBounds.right - inset,mRectBounds.top + inset);
                path.lineTo(mRectBounds.left + inset, mRectBounds.bottom - inset);

                // The glyph uses a thinner line; the outline drawn after the branches still uses
                // the full stroke, so this branch shows both the glyph and a full-size rounded
                // box.
                paint.setStrokeWidth(mRectStrokeWidth*0.6f);
                canvas.drawPath(path,paint);
            }else if(mRectScale > 1){ // 宽大于高 , 宽比例 1 , 高比例 1/scale
                mRectBounds.set(getPaddingLeft(),getPaddingTop(),canvas.getWidth() - getPaddingLeft(),canvas.getWidth() - getPaddingTop());
                // Wide ratio: height shrinks to width/scale, e.g. width 120 and scale 2 give inset
                // (120-60)/2 = 30, so the box spans rows 30 to 90.
                float inset = (mRectBounds.width() - mRectBounds.width()/mRectScale)/2;
                mRectBounds.top = mRectBounds.top+inset;
                mRectBounds.bottom = mRectBounds.bottom-inset;
            }else{ // 高大于宽 , 宽比例是scale，高比例是 1
                mRectBounds.set(getPaddingLeft(),getPaddingTop(),canvas.getWidth() - getPaddingLeft(),canvas.getWidth() - getPaddingTop());
                // Tall ratio: width shrinks to width*scale, e.g. width 120 and scale 0.5 give
                // inset 30, so the box spans columns 30 to 90.
                float inset = (mRectBounds.width() - mRectBounds.width() * mRectScale)/2;
                mRectBounds.left = mRectBounds.left+inset;
                mRectBounds.right = mRectBounds.right-inset;
            }
            paint.setStrokeWidth(mRectStrokeWidth);
            canvas.drawRoundRect(mRectBounds,mRectRadius,mRectRadius,paint);

            if(!TextUtils.isEmpty(mText)){
                // The caption is filled in the outline color; center alignment from getPaint makes
                // x = size center it, and its baseline sits a quarter text size above the bottom.
                paint.setStyle(Paint.Style.FILL);

                canvas.drawText(mText,size,canvas.getHeight()-(mTextSize/4),paint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specModeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int specSizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        if(!TextUtils.isEmpty(mText)){
            // Measuring here creates the shared Paint if needed, with the text size read in init.
            getPaint().getTextBounds(mText,0, mText.length(),  mTextBounds);
        }else{
            mTextBounds.setEmpty();
        }
        if(specModeWidth == MeasureSpec.EXACTLY){
            // Only the width spec is read; an exact width of 100 with a 36px text size gives a
            // height of 100 + 54 = 154.
            setMeasuredDimension(specSizeWidth,(int)(specSizeWidth + mTextSize * 1.5F));
        }else{
            // Otherwise the square side is the caption's larger bound, so with no caption the
            // width is 0 and onDraw draws nothing.
            int size = Math.max(mTextBounds.width(),mTextBounds.height());
            setMeasuredDimension(size,(int)(size+mTextSize*1.5F));
        }
    }

    private Paint getPaint(){
        // Text size and center alignment are set only on creation.
        if(mPaint == null){
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setTextSize(mTextSize);
            mPaint.setTextAlign(Paint.Align.CENTER);
        }
        return mPaint;
    }

}
