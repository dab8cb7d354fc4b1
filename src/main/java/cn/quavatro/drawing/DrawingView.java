/*
 * Draws a Scene of layers over a dot-grid background and shrinks itself to the scene's aspect
 * ratio. onMeasure fits the scene into the offered size and sets its scale, onDraw hands the
 * canvas to the scene, and the scene is attached and detached along with the window.
 */
package cn.quavatro.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.drawable.DotGridDrawable;
import app.scene.Scene;

public class DrawingView extends View implements Scene.InvalidateListener {

    public final Scene layerManager=new Scene();
    public int width,height;

    public DrawingView(Context context) {
        super(context);
        setupBackground(context, null);
    }

    public DrawingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupBackground(context, attrs);
    }

    public DrawingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupBackground(context, attrs);
    }

    /**
     * The attributes are not read; every constructor just installs the dot grid.
     */
    private void setupBackground(Context context, AttributeSet attrs){
        setBackground(new DotGridDrawable());

    }

    public Scene getLayerManager() {
        return layerManager;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        layerManager.attach(this);
    }

    @Override
    public void onDetachedFromWindow() {
        layerManager.detach();
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        //绘制场景
        layerManager.draw(canvas, true);

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        width=MeasureSpec.getSize(widthMeasureSpec);
        height=MeasureSpec.getSize(heightMeasureSpec);

        // Fits inside the offered box, e.g. 600x300 offered with scene ratio 1 measures 300x300
        // and scales by 300 divided by the scene width.
        if(layerManager.hasSize()){
            float ratio=width*1.0f/height;
            float sceneRatio=layerManager.getWidth()*1.0f/layerManager.getContentHeight();

            int wrapWidth=width;
            int wrapHeight=height;
            if(ratio > sceneRatio){
                wrapHeight = height;
                wrapWidth = (int)(height*sceneRatio);
            }else{
                wrapWidth = width;
                wrapHeight = (int)(width/sceneRatio);
            }

            layerManager.setScale( wrapWidth*1.0f/layerManager.getWidth());

            setMeasuredDimension(wrapWidth, wrapHeight);
        }else{
            // Both specs become UNSPECIFIED with size 0, so the default measure gives the view its
            // minimum size.
            super.onMeasure(0, 0);
        }
    }

}
