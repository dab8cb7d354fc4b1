/*
 * Draws an SVG made of filled paths, stretching its width and height to the view's size. Each path
 * uses a colour override from mShapeColors when one is present and parses, and otherwise the
 * path's own colour. onMeasure takes the size from the shape whenever the spec is not EXACTLY.
 * Subclasses read mShapeData and mShapeColors directly.
 */
package cn.quavatro.drawing.board.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.quavatro.drawing.board.bean.resource.SVGBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SvgShapeView extends View {

    protected SVGBean mShapeData;
    private Paint mPaint;
    private int mWdith;
    private int mHeight;
    /**
     * Path index maps to colour, both as decimal strings. For example, "2" -> "-65536" paints path
     * 2 opaque red.
     */
    protected Map<String,String> mShapeColors;

    public SvgShapeView(Context context) {
        super(context);
    }

    public SvgShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SvgShapeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SvgShapeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public SVGBean getShapeData() {
        return mShapeData;
    }

    public void setShape(SVGBean data){
        // Compared by reference, so setting the same object again does not redraw.
        if(mShapeData == data){
            return;
        }
        mShapeData = data;
        invalidate();
    }

    public List<Integer> getPathColors(){
        // Returns null, not an empty list, when there is no valid shape.
        if(mShapeData == null || !mShapeData.isValid()){
            return null;
        }
        List<Integer> colors = new ArrayList<>();
        for(int i = 0, size = mShapeData.getPaths().size(); i < size; i ++){
            colors.add(getPathColor(i));
        }
        return colors;
    }

    private int getPathColor(int index){
        String key = index + "";
        int color = 0;
        // A value that does not parse as an int, null included, falls through to the path's own
        // colour.
        try {
            if(mShapeColors != null && mShapeColors.containsKey(key)){
                color = Integer.parseInt(mShapeColors.get(key));
                return color;
            }
        }catch (Exception e){

        }
        color = mShapeData.getPaths().get(index).getColor();
        return color;
    }

    public void initPathColors(Map<String,String> map){
        // The map is stored as given, so later setPathColor calls write into the caller's map. No
        // redraw is requested here.
        mShapeColors = map;
    }

    public void setPathColor(int index, int color){
        if(mShapeColors == null){
            mShapeColors = new HashMap<>();
        }
        // Stored as a signed decimal. For example, 0xff00ff00 becomes "-16711936".
        mShapeColors.put(index + "",color + "");
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWdith = w;
        mHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A zero size means layout has not happened yet.
        if(mShapeData == null || !mShapeData.isValid() || mWdith + mHeight < 1){
            return;
        }
        Paint paint = getPaint();
        // Saved and restored so the scaling does not affect later drawing on the same canvas.
        int save = canvas.save();
        // Example: a 300x150 view with a 100x50 shape gives scales of 3 and 3. Differing aspect
        // ratios stretch the shape unevenly.
        float scaleX = 1f * mWdith / mShapeData.getW();
        float scaleY = 1f * mHeight / mShapeData.getH();
        canvas.scale(scaleX,scaleY);

        int size = mShapeData.getPaths().size();
        for(int i = 0; i < size; i ++){
            paint.setColor(getPathColor(i));
            canvas.drawPath(mShapeData.getPaths().get(i).getPath(),paint);
        }
        canvas.restoreToCount(save);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = 0;
        int measuredHeight = 0;
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int size =  MeasureSpec.getSize(widthMeasureSpec);
        // Outside EXACTLY, the width is the shape's width capped at the spec size. With no valid
        // shape it is 0.
        if(mode == MeasureSpec.EXACTLY){
            measuredWidth = size;
        }else if(mShapeData != null && mShapeData.isValid()){
             measuredWidth = Math.min(size,mShapeData.getW());

        }
        mode = MeasureSpec.getMode(heightMeasureSpec);
        size =  MeasureSpec.getSize(heightMeasureSpec);
        if(mode == MeasureSpec.EXACTLY){
            measuredHeight = size;
        }else if(mShapeData != null && mShapeData.isValid()){
            // Height keeps the shape's aspect ratio from the measured width. Example: a 200x100
            // shape under an AT_MOST width of 150 gives 150x75.
            measuredHeight = (int) ((1f * measuredWidth / mShapeData.getW())*mShapeData.getH());

        }
        setMeasuredDimension(measuredWidth,measuredHeight);
    }


    protected Paint getPaint(){
        // A single paint is shared by all paths, and its colour is overwritten for each path.
        if(mPaint == null){
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setStyle(Paint.Style.FILL);
        }
        return mPaint;
    }

}
