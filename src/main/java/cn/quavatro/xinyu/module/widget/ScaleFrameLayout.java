/*
 * A frame layout that can fix its height from its width using a width-to-height ratio, taken from
 * the scale_ratio attribute or from setScale. When the ratio is positive, onMeasure turns the
 * incoming width into an exact width and a derived exact height and passes both to FrameLayout.
 * Otherwise measuring is left unchanged.
 */
package cn.quavatro.xinyu.module.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.quavatro.xinyu.R;

public class ScaleFrameLayout extends FrameLayout {

    // width / height ratio; not positive means no scaling
    public float scale = -1;

    public ScaleFrameLayout(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public ScaleFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ScaleFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public final void init(Context context, @Nullable AttributeSet attrs) {
        if (null != attrs) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ScaleFrameLayout);
            // Without the attribute, the default -1 leaves scaling off. recycle releases the
            // TypedArray once the value has been read.
            scale = typedArray.getFloat(R.styleable.ScaleFrameLayout_scale_ratio, -1);
            typedArray.recycle();
        }
    }

    public float getScale() {
        return scale;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(scale>0F){
            int width=MeasureSpec.getSize(widthMeasureSpec);
            // Width 300 with scale 1.5 gives height 200, and the cast truncates fractions. The
            // size is used whatever the width mode is, so an UNSPECIFIED spec of size 0 yields
            // 0x0.
            int height=(int) (width/scale);
            super.onMeasure(MeasureSpec.makeMeasureSpec(width,MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(height,MeasureSpec.EXACTLY));
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setScale(float scale) {
        this.scale = scale;
        // A new ratio changes the measured size, so a layout pass is needed and not only a redraw.
        requestLayout();
    }
}
