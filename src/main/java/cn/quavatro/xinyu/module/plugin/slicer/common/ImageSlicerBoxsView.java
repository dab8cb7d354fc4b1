/*
 * Draws a filled dark-gray preview of a slicer layout's boxes inside a square view. ShapeCropper
 * builds the path at the largest rectangle of the slicer's ratio that fits the padded area, and
 * the path is centered and cached. setSlicer and size changes drop the cache, and onDraw rebuilds
 * it lazily.
 */
package cn.quavatro.xinyu.module.plugin.slicer.common;

import crop.ShapeCropper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.manager.ServiceLocator;

import app.slicer.SlicerStyle;

public class ImageSlicerBoxsView extends View {

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public SlicerStyle slicer;
    public Path path;

    public ImageSlicerBoxsView(Context context) {
        super(context);
        setup(context,null);
    }

    public ImageSlicerBoxsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setup(context,attrs);
    }

    public ImageSlicerBoxsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context,attrs);
    }

    public void setup(Context context, @Nullable AttributeSet attrs){
        this.paint.setColor(Color.DKGRAY);
        this.paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Fits the ratio inside the content box. With a 200x200 view and 10px padding all round, the
     * content is 180x180. A ratio of 2 gives a 180x90 path shifted by (10,10) and then down
     * (180-90)/2 = 45, while 0.5 gives a 90x180 path shifted right by 45. A ratio of exactly 1
     * takes the height-driven branch. The 0.1f and 0.5f sit in the positions where ImageSlicerView
     * passes its space and radii ratios.
     */
    public final void computePath(int w,int h){
        int paddingHorizontal = this.getPaddingLeft() + this.getPaddingRight();
        int paddingVertical = this.getPaddingTop() + this.getPaddingBottom();
        int width = w - paddingHorizontal;
        int height = h - paddingVertical;
        if(this.slicer.getRatio() > 1){
            this.path = ServiceLocator.get(ShapeCropper.class).buildPath(width,width / this.slicer.getRatio(),this.slicer.getBoxs(),0.1f,0.5f);
            this.path.offset(this.getPaddingLeft(),this.getPaddingTop());
            this.path.offset(0,(height-width/this.slicer.getRatio())/2f);
        }else{
            this.path = ServiceLocator.get(ShapeCropper.class).buildPath(height * this.slicer.getRatio(),height,this.slicer.getBoxs(),0.1f,0.5f);
            this.path.offset(this.getPaddingLeft(),this.getPaddingTop());
            this.path.offset((width-height*this.slicer.getRatio())/2f,0);
        }

    }

    @Override
    public void onDraw(Canvas canvas) {
        int w = this.getMeasuredWidth();
        int h = this.getMeasuredHeight();
        if(w < 1 || h < 1){
            return;
        }
        // slicer is read here, so setSlicer must run before the first draw; an invalid slicer
        // leaves path null and nothing is drawn.
        if(this.slicer.isValid() && (this.path == null || this.path.isEmpty())){
            this.computePath(w,h);
        }
        if(this.path != null && !this.path.isEmpty()) {
            canvas.drawPath(path, this.paint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square view sized by the smaller of the available dimensions
        int size = Math.min(MeasureSpec.getSize(widthMeasureSpec),MeasureSpec.getSize(heightMeasureSpec));
        this.setMeasuredDimension(size,size);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Dropping the path makes the next draw refit the boxes to the new padded size.
        this.path = null;
        this.invalidate();
    }

    /**
     * postInvalidate allows this to be called off the UI thread; the path is rebuilt on the next
     * draw.
     */
    public void setSlicer(SlicerStyle slicer) {
        this.slicer = slicer;
        this.path = null;
        this.postInvalidate();
    }
}
