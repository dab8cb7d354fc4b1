/*
 * Shows an ImageLayer clipped to the box shapes of a SlicerStyle, and acts as the root LayerNode
 * for that layer. The slicer ratio sets both the measured height and the layer bean's height. The
 * clip path is built from the bean's size plus the space and radii ratios, and stays cached until
 * setSlicer, setSpaceRatio or setRadiiRatio clears it. The layer is attached and detached with the
 * window and framed to the content area on every size change.
 */
package cn.quavatro.xinyu.module.plugin.slicer.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.FloatRange;
import androidx.annotation.Nullable;

import app.drawing2.ImageLayer;
import app.drawing2.Layer;
import app.drawing2.LayerNode;
import app.drawing2.NodeUtils;

import app.event.LayerChangeEvent;

import app.manager.ServiceLocator;

import app.slicer.SlicerStyle;

import app.text.ImageLayerRenderer;

import crop.ShapeCropper;

public class ImageSlicerView extends View implements LayerNode {

    public final ImageLayer imageLayer = new ImageLayer<>(new ImageLayerRenderer());

    public Path path;
    public SlicerStyle slicer;
    public float spaceRatio = 0.005f;
    public float radiiRatio = 0f;

    public ImageSlicerView(Context context) {
        super(context);
    }

    public ImageSlicerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageSlicerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Child layers are not stored; adding one only schedules a repaint.
     */
    @Override
    public void addChild(Layer child) {
        this.postInvalidate();
    }
    /**
     * Returning null makes this view the top of the layer node tree.
     */
    @Override
    public LayerNode parent() {
        return null;
    }
    @Override
    public boolean matchesValue(String node, String value) {
        return NodeUtils.matchesValue(this, node, value);
    }
    @Override
    public String getString(String node) {
        return NodeUtils.getValue(this, node);
    }
    /**
     * These override View's own scale getters, so anything reading this view's scale gets the
     * NodeUtils values rather than the view property.
     */
    @Override
    public float getScaleX() {
        return NodeUtils.getScale(this);
    }
    @Override
    public float getScaleY() {
        return NodeUtils.getParentScale(this);
    }
    @Override
    public void applyStyle(LayerChangeEvent event) {
        NodeUtils.applyStyle(this, event);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.imageLayer.attach(this);
    }

    @Override
    public void onDetachedFromWindow() {
        this.imageLayer.detach(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is drawn until the layer has a positive content size; after that, slicer must be
        // non-null because it is read below.
        if(!(this.imageLayer.getBean().getContentW() > 0 && this.imageLayer.getBean().getContentH() > 0)){
            return;
        }
        // Translating by the padding puts the path and the layer in content coordinates, matching
        // the frame set in onSizeChanged.
        canvas.translate(this.getPaddingLeft(),this.getPaddingTop());
        if(this.slicer.isValid() && (this.path == null || this.path.isEmpty())){
           this.path = ServiceLocator.get(ShapeCropper.class).buildPath(this.imageLayer.getBean().getW(),this.imageLayer.getBean().getH(),this.slicer.getBoxs(),spaceRatio,radiiRatio);
        }
        if(this.path != null && !this.path.isEmpty()) {
            // Clipping limits the image to the inside of the boxes, so the gaps between them stay
            // empty.
            canvas.clipPath(this.path);
        }
        this.imageLayer.draw(canvas, true, false, null);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height follows the padded width: a width of 1000px with 20px padding per side and ratio
        // 2 gives 960 / 2 + 40 = 520.
        if(this.slicer != null && this.slicer.getRatio() > 0){
            int width = MeasureSpec.getSize(widthMeasureSpec);
            this.setMeasuredDimension(width,(int) ((width - this.getPaddingLeft() - this.getPaddingRight()) / this.slicer.getRatio()) + this.getPaddingTop() + this.getPaddingBottom());
        }else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.imageLayer.setFrame(0,0,w-this.getPaddingLeft() - this.getPaddingRight(),h-this.getPaddingTop() - this.getPaddingBottom());
        this.imageLayer.refresh();
    }

    public ImageLayer getImageLayer() {
        return imageLayer;
    }

    public SlicerStyle getSlicerStyle() {
        return slicer;
    }

    public void setSlicer(SlicerStyle slicer) {
        // An equal slicer is ignored, so the layer's crop is not reset. A null slicer always
        // passes, which clears the crop without touching the height. Otherwise the bean height
        // becomes W / ratio, e.g. 960 / 2 = 480.
        if(slicer == null || !slicer.equals(this.slicer)){
            this.slicer = slicer;
            this.path = null;
            if(this.slicer != null){
                this.imageLayer.getBean().setH(this.imageLayer.getBean().getW()/this.slicer.getRatio());
            }
            this.imageLayer.getBean().setCrop(null);
            this.imageLayer.refresh();
            this.requestLayout();
        }
    }

    public float getRadiiRatio() {
        return radiiRatio;
    }

    public void setRadiiRatio(@FloatRange(from = 0,to = 1)float radiiRatio) {
        // Changes of 0.001 or less are ignored, so tiny adjustments do not rebuild the path.
        if(Math.abs(this.radiiRatio-radiiRatio) > 0.001) {
            this.radiiRatio = radiiRatio;
            this.path = null;
            this.postInvalidate();
        }
    }

    public float getSpaceRatio() {
        return spaceRatio;
    }

    public void setSpaceRatio(@FloatRange(from = 0,to = 1)float spaceRatio) {
        // The tolerance here is 0.002: a move from 0.005 to 0.006 keeps the old value and path.
        if(Math.abs(this.spaceRatio-spaceRatio) > 0.002) {
            this.spaceRatio = spaceRatio;
            this.path = null;
            this.postInvalidate();
        }
    }

}
