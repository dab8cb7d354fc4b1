/*
 * Paints a transparency checkerboard: a white fill with grey squares drawn as thick points, sized
 * so the canvas's short side holds mSize*2 squares. Nothing is drawn while status is off or export
 * is on. Only setDrawStatus invalidates.
 */
package cn.quavatro.drawing.board.widget.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * 显示格子底图
 */
public class AlphaBackgroundDrawable extends Drawable {

    private Paint mPaint;

    private int mSize = 16; //短边方向格子数的一半
    private boolean mDrawStatus = true;
    private boolean mDrawExport = false;


    public boolean isDrawStatus() {
        return mDrawStatus;
    }

    public void setDrawStatus(boolean drawStatus) {
        mDrawStatus = drawStatus;
        invalidateSelf();
    }

    public void setDrawExport(boolean drawExport){
        // No invalidateSelf here, so the change shows on the next redraw.
        mDrawExport = drawExport;
    }

    public AlphaBackgroundDrawable(){

    }

    @Override
    public void draw(Canvas canvas) {
        if(!mDrawStatus || mDrawExport){
            return;
        }
        // Float division, so small canvases keep a non-zero square. Example: 1080x1920 with mSize 16
        // gives 1080/32 = 33.75.
        float size = Math.min(canvas.getWidth(),canvas.getHeight())/(mSize*2f);
        float half = size/2f;

        // Each step spans two squares, rounded, plus one so the partial edge is covered. Example:
        // 1080/33.75 = 32, +0.5 = 32.5, /2 = 16, +1 = 17 columns.
        int columns = (int)(((double)(canvas.getWidth()/size)+0.5)/2.0)+1;
        int rows = (int)((canvas.getHeight()/size+0.5f)/2f)+1;
        // Each two-by-two cell holds two points as x,y pairs, which makes four floats per cell.
        float[] points = new float[columns*rows*4];
        float step = size*2f;
        int index = 0;
        for(int y = 0; y < rows; y ++){
            for(int x = 0; x < columns; x ++){
                float posX = x*step;
                float posY = y*step;
                //point1
                points[index ++] = posX + half;
                points[index ++] = posY + half;
                //point2
                points[index ++] = posX + half * 3;
                points[index ++] = posY + half * 3;
            }
        }

        canvas.drawColor(0xffffffff);
        Paint paint = getPaint();
        // step/2 equals one square side. With the paint's default cap, each point is drawn as a
        // square of that width and fills exactly one cell square.
        paint.setStrokeWidth(step / 2.0f);
        canvas.drawPoints(points,paint);
    }


    @Override
    public void setAlpha(int alpha) {
        // Only the grey squares use this paint, so the white fill keeps full alpha.
        getPaint().setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }



    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * 绘制画笔
     */
    public Paint getPaint(){
        // Created lazily, so setAlpha before the first draw also creates it.
        if(mPaint == null){
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0xffcccccc);
        }
        return mPaint;
    }



}
