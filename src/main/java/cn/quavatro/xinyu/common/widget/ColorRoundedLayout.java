/*
 * A LinearLayout whose background is a ColorRoundedDrawable. The drawable is created on first use,
 * replaces any existing background, and takes its color and corner radius from XML attributes or
 * the two setters.
 */
package cn.quavatro.xinyu.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.quavatro.base.utills.SystemUtil;
import cn.quavatro.drawing.board.widget.drawable.ColorRoundedDrawable;
import cn.quavatro.xinyu.R;

/**
 *
 * 圆角填充的ViewGroup
 *
 */
public class ColorRoundedLayout extends LinearLayout {


    private ColorRoundedDrawable mDrawable;


    public ColorRoundedLayout(Context context) {
        super(context);
        init(context, null);
    }

    public ColorRoundedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ColorRoundedLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    public ColorRoundedLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        // Without attrs nothing is set up; the drawable appears only when a setter is called.
        if(attrs != null) {

            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ColorRounded);
            // The radius defaults to 6dp.
            int color = typedArray.getInteger(R.styleable.ColorRounded_rounded_color, 0);
            float radius = typedArray.getDimension(R.styleable.ColorRounded_rounded_radius, SystemUtil.dip2px(getContext(), 6));
            typedArray.recycle();
            if(color != 0) {
                getDrawable().setColor(color);
                getDrawable().setRadius(radius);
            }
        }
    }


    public void setColor(int color) {
        getDrawable().setColor(color);
    }

    /**
     * Like setColor, this creates and installs the drawable if it does not exist yet.
     */
    public void setRadius(float radius) {
        getDrawable().setRadius(radius);
    }


    private ColorRoundedDrawable getDrawable() {
        // Installed as the background only on creation; later calls reuse the same instance, so
        // color and radius changes both reach it.
        if(mDrawable == null) {
            mDrawable = new ColorRoundedDrawable();
            // setBackground needs API 16; older versions use setBackgroundDrawable.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                setBackground(mDrawable);
            } else {
                setBackgroundDrawable(mDrawable);
            }
        }
        return mDrawable;
    }

}
