/*
 * FrameLayout that keeps a fixed width-to-height ratio and draws a RoundLayoutHelper background
 * behind its children. The ratio comes from scale_ratio in XML or from setScale. onMeasure turns
 * the ratio into exact specs that fit inside the offered space. A scale of zero or below,
 * including the default -1, leaves measuring to FrameLayout.
 */
package cn.quavatro.xinyu.module.widget.background;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.quavatro.xinyu.R;

import app.ui.roundview.RoundLayoutHelper;

public class RoundScaleFrameLayout extends FrameLayout {

    public float scale = -1;
    public RoundLayoutHelper holder;

    public RoundScaleFrameLayout(@NonNull Context context) {
        super(context);
        initAttributes(context, null);
    }

    public RoundScaleFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public RoundScaleFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Attributes are read only when attrs is non-null, so an instance built in code keeps scale -1
     * and has no helper until setScale or getHolder is called.
     */
    public final void initAttributes(Context context, AttributeSet attrs){
        if(attrs != null){
            getHolder().readAttributes(this, context, attrs);
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ScaleFrameLayout);
            scale = typedArray.getFloat(R.styleable.ScaleFrameLayout_scale_ratio,-1);
            typedArray.recycle();
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        if(holder != null) {
            holder.draw(this, canvas);
        }
        super.dispatchDraw(canvas);
    }

    public RoundLayoutHelper getHolder() {
        if(holder == null) {
            holder = new RoundLayoutHelper();
        }
        return holder;
    }

    public void setScale(float scale){
        // Changes of 0.001 or less are ignored, so repeated equal calls don't request a layout.
        if(Math.abs(scale - this.scale) > 0.001){
            this.scale = scale;
            requestLayout();
        }
    }

    public float getScale(){
        return scale;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(scale > 0){
            // fit the available space while keeping the width/height ratio
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // With neither dimension known there is nothing to fit against, so FrameLayout
            // measures normally.
            if(width <= 0 && height <= 0){
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
            // The comparison uses integer percent. Example: 1000x500 at scale 1.5 gives 200 > 150,
            // so the width becomes 750 and the height stays 500. 300x500 gives 60, so the height
            // becomes 300/1.5 = 200. A zero width always derives the width from the height.
            if(width < 1 || (height >0 && (width*100/height) > 100.0f*scale)){
                width = (int) (height * scale);
            }else{
                height = (int) (width / scale);
            }
            // Both specs become EXACTLY, so the children get the fitted size whatever mode the
            // parent gave.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width,MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(holder != null) {
            holder.onSizeChanged(this, w, h);
        }
    }

}
