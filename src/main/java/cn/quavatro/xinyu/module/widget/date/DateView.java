/*
 * Shows a date by handing measuring and drawing to a pluggable DateDrawer, which defaults to
 * DefaultDateDrawer. Each constructor runs init, which copies the view's padding into the drawer
 * and sets the time to the current moment in seconds. onMeasure passes the parent's size limits to
 * the drawer and adopts the width and height it reports, and onDraw lets the drawer paint the
 * canvas. A changed time clears the drawer's cached size, which is why setTimestamp asks for a new
 * layout as well as a redraw.
 */
package cn.quavatro.xinyu.module.widget.date;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import drawer.DefaultDateDrawer;

public class DateView extends View {

    public DateView(Context context) {
        super(context);
        init(context);
    }

    public DateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context){
        // If init is called again later, an existing drawer is kept and only its padding and time
        // are refreshed.
        DateDrawer drawer = this.drawer;
        if(drawer == null){
            drawer = new DefaultDateDrawer();
            this.drawer = drawer;
        }
        // 设置绘制
        drawer.setPadding(getPaddingLeft(),getPaddingTop(),getPaddingRight(),getPaddingBottom());
        // Times are whole seconds, not milliseconds, matching the fallback that getTimestamp uses.
        drawer.setTimestamp(System.currentTimeMillis()/1000);
    }

    // 获取控件的绘制时间
    public long getTimestamp(){
        long timestamp = this.drawer != null ? this.drawer.getTimestamp() : 0;
        // A value below 1 counts as unset, so with no drawer or a zero time the current time in
        // seconds is returned instead.
        return timestamp < 1 ? System.currentTimeMillis()/1000 : timestamp;
    }

    public DateDrawer drawer;

    @Override
    public void onDraw(Canvas canvas) {
        if(this.drawer != null){
            this.drawer.draw(canvas);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(this.drawer != null){
            // Only the sizes go to the drawer; the spec modes are dropped, so it gets the same
            // numbers whether the mode is EXACTLY, AT_MOST or UNSPECIFIED.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            this.drawer.measure(width,height);
            // The measured size is whatever the drawer stored during measure, for example through
            // setSize; if nothing was stored after a time change, both values are still 0.
            setMeasuredDimension(drawer.getWidth(), drawer.getHeight());
        }else{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    // 设置控件时间
    public void setTimestamp(long timestamp){
        // The call is skipped when the time is unchanged. requestLayout is needed because
        // drawer.setTimestamp clears the drawer size, forcing a new measure; invalidate redraws a
        // date whose size stays the same.
        if(this.drawer != null && this.drawer.getTimestamp() != timestamp){
            this.drawer.setTimestamp(timestamp);
            requestLayout();
            invalidate();
        }
    }


    // 实现绘制时间的方法
    public static abstract class DateDrawer{
         /**
          * Padding in left, top, right, bottom order; getPadding returns this same array, so
          * writing into it changes the drawer's padding.
          */
         public final int[] padding = new int[]{0,0,0,0};
         public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
         public long timestamp;
         public int width,height,color = Color.BLACK;


        public void setPadding(int left,int top,int right,int bottom){
            this.padding[0] = left;
            this.padding[1] = top;
            this.padding[2] = right;
            this.padding[3] = bottom;
        }

        public int[] getPadding() {
            return padding;
        }

        public Paint getPaint() {
            return paint;
        }

        // get draw width
        public int getWidth() {
            return width;
        }

        // get draw height
        public int getHeight() {
            return height;
        }

        // set timestamp to draw a datetime
        public void setTimestamp(long timestamp) {

            // 如果时间是一样的则不需要重新计算
            if(this.timestamp == timestamp){
                return;
            }

            this.timestamp = timestamp;
            // Zeroing the size marks it stale, so the drawer reports 0 by 0 until measure runs
            // again.
            this.height = 0;
            this.width = 0;

        }

        // get now timestamp
        public long getTimestamp() {
            return timestamp;
        }

        public int getColor() {
            return color;
        }

        // set draw color
        public void setColor(int color) {
            this.color = color;
        }

        // set view draw area
        public void setSize(int width,int height){
            this.width = width;
            this.height = height;
        }

        // draw measure
        public abstract void measure(int width,int height);

        // draw by canvas
        public abstract void draw(Canvas canvas);

    }


}
