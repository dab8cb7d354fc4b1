/*
 * Shows a FrameLayout that paints test shapes and text over its children. drawContent records two
 * overlapping rectangles and a text label into a Picture, draws it, then adds a cyan rectangle.
 * Every alpha is scaled by contentAlpha. dispatchDraw picks between drawing straight to the view
 * canvas and drawing into pictureCache's canvas, depending on pictureCache.isValid().
 */
package cn.quavatro.xinyu.test;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import app.render.PictureLayer;

import ui.text.TextLayout;

public class TestView extends FrameLayout {
    public PictureLayer pictureCache=new PictureLayer();
    public Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Multiplier for every alpha in drawContent. setmAlpha writes it without clamping.
     */
    public float contentAlpha =1f;
    public Picture picture;
    public TextLayout overlay;

    public TestView(Context context) {
        super(context);

        this.init(context);
    }

    public final long getToadyUsageLeft(){
        return 864_000_000_000L;
    }

    public TestView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        this.init(context);
    }

    public TestView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.init(context);
    }


    public final void init(Context context){
    }

    public final void drawContent(Canvas canvas){
        int saveCount;

        // The count is kept so restoreToCount can return the canvas to its state before this
        // method, whatever it changes.
        saveCount=canvas.save();

        Picture picture=new Picture();
        paint.setStyle(Paint.Style.FILL);
        // Recording covers 300×300 pixels, which matches the largest rectangle's far corner at
        // (300,300).
        Canvas pictureCanvas = picture.beginRecording(300, 300);

        paint.setColor(0xffff0000);
        // Alpha scales with contentAlpha. For example, 0.5 gives 90 here, 30 for the next
        // rectangle and 25 for the text.
        paint.setAlpha((int)(180*this.contentAlpha));
        pictureCanvas.drawRect(new Rect(0,0,200,200),paint);

        paint.setColor(0xffffff00);
        paint.setAlpha((int)(60*this.contentAlpha));
        pictureCanvas.drawRect(new Rect(100,100,300,300),paint);

        paint.setColor(0xff000000);
        paint.setAlpha((int)(50*this.contentAlpha));
        paint.setTextSize(50);
        // Text is drawn with its baseline at y=100.
        pictureCanvas.drawText("测试",0,100,paint);


        picture.endRecording();
        canvas.drawPicture(picture);

        paint.setAlpha((int)(255*this.contentAlpha));
        paint.setColor(Color.CYAN);
        // The cyan rectangle is drawn straight on the target canvas, outside the Picture, at 60
        // scaled by contentAlpha.
        paint.setAlpha((int)(60*contentAlpha));
        canvas.drawRect(new Rect(0,100,100,200),paint);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so this content appears on top of them.
        super.dispatchDraw(canvas);
        if(this.pictureCache.isValid()){
            this.pictureCache.open();

            this.drawContent(canvas);

        }else{
            // In this branch the content goes into the cache's 300×300 canvas, and the cache is
            // closed before being drawn to the view.
            this.drawContent(this.pictureCache.lockCanvas(300,300));
            this.pictureCache.close();
            this.pictureCache.draw(canvas);
        }
    }

    /**
     * Calls postInvalidate, so it can be called from any thread.
     */
    public void setmAlpha(float alpha){
        this.contentAlpha =alpha;

        this.postInvalidate();
    }
}
