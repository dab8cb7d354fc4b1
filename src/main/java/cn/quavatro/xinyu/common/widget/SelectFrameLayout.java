/*
 * Wraps child views with a rounded background panel and, while selected, a rounded border.
 * onSizeChanged fixes two rectangles, the background inside the padding and the border inset by
 * half the stroke, and dispatchDraw paints the background, then the children, then the border on
 * top. Colors, radius and stroke width default from resources and may be overridden by XML
 * attributes. The Paint comes from an app-wide cache under the key "common", so every use resets
 * style, color and stroke.
 */
package cn.quavatro.xinyu.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.quavatro.base.core.cache.object.PaintCache;
import cn.quavatro.base.utills.SystemUtil;
import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;

public class SelectFrameLayout extends FrameLayout {

    private Paint mPaint;
    private boolean mIsSelect;
    private int mColor,mBackgroudColor;
    private float mRadius,mStrokeWidth;
    private final RectF mRoundRect =  new RectF();
    private final RectF mBackgroundRect =  new RectF();

    public SelectFrameLayout(Context context) {
        super(context);
        init(context,null);
    }

    public SelectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public SelectFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    public SelectFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mColor = getResources().getColor(R.color.colorAccent);
        mBackgroudColor = getResources().getColor(R.color.overlayColor);
        mRadius = SystemUtil.dip2px(getContext(),5);
        mStrokeWidth = SystemUtil.dip2px(getContext(),1.2f);
        if(attrs != null){
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SelectFrameLayout);
            mColor = array.getInteger(R.styleable.SelectFrameLayout_select_color,mColor);
            mBackgroudColor = array.getInteger(R.styleable.SelectFrameLayout_select_background_color,mBackgroudColor);
            mRadius = array.getDimension(R.styleable.SelectFrameLayout_select_radius,mRadius);
            mStrokeWidth = array.getDimension(R.styleable.SelectFrameLayout_select_stroke_width,mStrokeWidth);
            array.recycle();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Half of a stroke lies outside its path, so insetting by half keeps the border inside the
        // view; e.g. w=100, h=60 and a 3px stroke give (1.5, 1.5, 98.5, 58.5).
        float halfStrokeWidth = mStrokeWidth/2;
        mRoundRect.set(halfStrokeWidth,halfStrokeWidth,w-halfStrokeWidth,h-halfStrokeWidth);
        // The background uses the padding as of this size change; padding changed later applies
        // only after the next size change.
        mBackgroundRect.set(getPaddingLeft(),getPaddingTop(),w - getPaddingRight(),h-getPaddingBottom());
    }

    /**
     * Drawing here rather than in onDraw puts the background under and the border over the
     * children, and still runs when the ViewGroup skips its own onDraw.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if(mPaint == null){
            mPaint = App.get().getObjectCache(PaintCache.class).get("common");
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mBackgroudColor);
        // The radius is 2px smaller than the border's so the background corners sit inside the
        // rounded border.
        canvas.drawRoundRect(mBackgroundRect,mRadius-2,mRadius-2,mPaint);
        super.dispatchDraw(canvas);
        // Before the first size change the border rect is empty, so nothing is stroked.
        if(mIsSelect && !mRoundRect.isEmpty()){
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(mColor);
            mPaint.setStrokeWidth(mStrokeWidth);
            canvas.drawRoundRect(mRoundRect,mRadius,mRadius,mPaint);
        }
    }

    /**
     * Reports this layout's own flag, the same one dispatchDraw reads to decide on the border.
     */
    @Override
    public boolean isSelected() {
        return mIsSelect;
    }

    @Override
    public void setSelected(boolean selected) {
        // The flag is stored before super.setSelected so any redraw or child state update it
        // triggers already sees the new value.
        mIsSelect = selected;
        super.setSelected(selected);
    }
}
