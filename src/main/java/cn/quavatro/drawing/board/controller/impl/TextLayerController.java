/*
 * Resizes the layer attached to a LayerControlView from a drag handle, with a minimum size.
 * ACTION_DOWN records the raw touch, the full view size, the rotation, the inverse parent scale
 * and a minimum side length. Each ACTION_MOVE takes the total drag since the down, maps it into
 * the layer's unrotated axes, and writes new layout params. At the end of the gesture, a TextLayer
 * is told to run its onMeasureTransform.
 */
package cn.quavatro.drawing.board.controller.impl;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.quavatro.base.utills.SystemUtil;
import cn.quavatro.drawing.board.controller.LayerControlView;
import cn.quavatro.drawing.board.layer.LayerView;
import cn.quavatro.drawing.board.layer.impl.TextLayer;

/**
 * Drag handle that resizes a layer. Movement along the layer's own horizontal axis changes the
 * width and movement along its vertical axis changes the height.
 */
public class TextLayerController implements View.OnTouchListener {

    private LayerControlView mControlView;
    private LayerView mLayerView;

    private float mInitEventX;
    private float mInitEventY;
    private PointF mInitLayerSize = new PointF();

    private float mLastRotation;
    private float mInitParentScale;

    private float mMinSize;

    public TextLayerController(LayerControlView controlView) {
        this.mControlView = controlView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()){
            case MotionEvent.ACTION_DOWN:{
                mLayerView=mControlView.getLayer();
                if(null==mLayerView){
                    return false;
                }
                this.mInitEventX=event.getRawX();
                this.mInitEventY=event.getRawY();

                // Unlike the rotation handle, this size includes padding, and it is written
                // straight back as layout params.
                this.mInitLayerSize.x=mLayerView.getWidth();
                this.mInitLayerSize.y=mLayerView.getHeight();

                this.mLastRotation=mLayerView.getRotation();

                this.mInitParentScale=1 / mLayerView.getParentScale();

                // The minimum side uses the same inverse parent scale as the drag, so a parent at
                // scale 2 halves the floor in layer units.
                this.mMinSize= SystemUtil.dip2px(mLayerView.getContext(),30)*mInitParentScale;

                break;
            }
            case MotionEvent.ACTION_MOVE:{
                if(null==mLayerView){
                    return false;
                }
                onTransformView(event.getRawX(),event.getRawY(),this.mInitEventX, this.mInitEventY);
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:{
                if(null==mLayerView){
                    return false;
                }
                // This remeasure runs once when the gesture ends, not on every move.
                if(mLayerView instanceof TextLayer){
                    ((TextLayer)mLayerView).onMeasureTransform();
                }
            }
        }
        return true;
    }


    private void onTransformView(float x, float y, float ix, float iy){
        // 宽高 通过x 和 y的变化进行调整
        double rad=Math.toRadians(this.mLastRotation);
        // Rotates the drag vector by minus the layer rotation. Example: at 90°, a drag of (0,+50)
        // gives lx=50 and ly=0, so the width grows by 50.
        float lx=(float)((x-ix)*Math.cos(rad)+(y-iy)*Math.sin(rad));
        float ly=(float)(-(x-ix)*Math.sin(rad)+(y-iy)*Math.cos(rad));
        // Screen pixels are converted to layer units with the inverse parent scale before being
        // added, and max keeps each side at least mMinSize.
        float sw=Math.max(this.mInitLayerSize.x+lx*this.mInitParentScale,mMinSize);
        float sh=Math.max(this.mInitLayerSize.y+ly*this.mInitParentScale,mMinSize);
        //计算需要设置的尺寸
        ViewGroup.LayoutParams param = mLayerView.getLayoutParams();
        param.width = (int) sw;
        param.height = (int) sh;
        //设置新的尺寸
        mLayerView.setLayoutParams(param);

        // Zero translation is passed because this resize never moves the layer.
        mControlView.onLayerSizeChange(mLayerView,param.width,param.height,0,0,true,false);

    }
}
