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


    /**
     * Created on first use and installed as the background then, so a layout without a colour
     * keeps its own background.
     */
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

        if(attrs != null) {

            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ColorRounded);
            // Indexes 0 and 2 are positions in the ColorRounded styleable; the radius defaults to
            // 6dp.
            int color = typedArray.getInteger(0, 0);
            float radius = typedArray.getDimension(2, SystemUtil.dip2px(getContext(), 6));
            typedArray.recycle();
            // A colour of 0 leaves the drawable uncreated, and the radius attribute is then
            // ignored.
            if(color != 0) {
                getDrawable().setColor(color);
                getDrawable().setRadius(radius);
            }
        }
    }


    public void setColor(int color) {
        getDrawable().setColor(color);
    }

    public void setRadius(float radius) {
        getDrawable().setRadius(radius);
    }


    private ColorRoundedDrawable getDrawable() {
        if(mDrawable == null) {
            mDrawable = new ColorRoundedDrawable();
            // setBackground exists only from API 16.
            if(Build.VERSION.SDK_INT >= 16) {
                setBackground(mDrawable);
            } else {
                setBackgroundDrawable(mDrawable);
            }
        }
        return mDrawable;
    }

}
