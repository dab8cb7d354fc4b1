/*
 * Rotates and uniformly scales the layer attached to a LayerControlView while a control handle is
 * dragged. On ACTION_DOWN it fetches the layer and records its inner size, translation, rotation,
 * inverse parent scale, center point and the distance from that center to the touch. Each
 * ACTION_MOVE measures the angle and distance of the current touch against that record, so every
 * result is absolute from the down event rather than added step by step. Rotation goes to both the
 * layer and the control view; scaling rewrites the layout size, shifts the translation so the
 * center stays put, and reports the new size to the control view. ACTION_UP and ACTION_CANCEL drop
 * the layer, so moves are ignored until the next down.
 */
package cn.quavatro.drawing.board.controller.impl;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.quavatro.drawing.board.controller.LayerControlView;
import cn.quavatro.drawing.board.layer.LayerView;

public class RotationLayerController implements View.OnTouchListener {

    private LayerView mLayerView;
    private LayerControlView mControlView;

    private PointF mInitLayerPos = new PointF();
    private PointF mInitLayerSize = new PointF();
    private PointF mInitLayerCenter;
    private float mInitEventX;
    private float mInitEventY;

    private float mInitDiagonal;

    private float mInitRotation;
    private float mInitParentScale;

    public RotationLayerController(LayerControlView controlView) {
        this.mControlView = controlView;
        // Field initializers run before the constructor body, so these assignments override the
        // inline defaults declared further down.
        this.mRotationStatus = true;
        this.mScaleStatus = true;
    }

    public RotationLayerController(LayerControlView controlView,boolean rotationStatus,boolean scaleStatus) {
        this.mControlView = controlView;
        this.mRotationStatus = rotationStatus;
        this.mScaleStatus = scaleStatus;
    }

    /******************* 旋转 ********************/
    private boolean mRotationStatus = true;

    public boolean isRotationStatus() {
        return mRotationStatus;
    }

    public void setRotationStatus(boolean rotationStatus) {
        this.mRotationStatus = rotationStatus;
    }
    /******************* 缩放 ******************/
    private boolean mScaleStatus = true;

    public boolean isScaleStatus() {
        return mScaleStatus;
    }

    public void setScaleStatus(boolean scaleStatus) {
        this.mScaleStatus = scaleStatus;
    }


    /**
     * 记录初始数据
     *
     * @param x event x
     * @param y event y
     */
    private void updateInitData(float x, float y) {
        //记录按下位置
        this.mInitEventX = x;
        // Padding is left out of the recorded size so that scaling later grows only the content
        // and the padding stays fixed.
        this.mInitEventY = y;

        //初始布局尺寸
        this.mInitLayerSize.set(
                mLayerView.getWidth() - mLayerView.getPaddingLeft() - mLayerView.getPaddingRight(),
                mLayerView.getHeight() - mLayerView.getPaddingTop() - mLayerView.getPaddingBottom()
        );

        //变换位置
        this.mInitLayerPos.x = mLayerView.getTranslationX();
        this.mInitLayerPos.y = mLayerView.getTranslationY();

        //初始旋转角
        this.mInitRotation = mLayerView.getRotation();

        // Stores the reciprocal of the parent scale, so a parent drawn at 2x gives 0.5 here.
        this.mInitParentScale = 1 / mLayerView.getParentScale();

        //layer 中心点
        this.mInitLayerCenter = mLayerView.getCenterPoint(this.mInitParentScale);
        // This must come after the center is set, because getLocationOnCenter subtracts that
        // center. A touch exactly on the center makes this 0, and the later scale ratio becomes
        // infinite or NaN.
        this.mInitDiagonal = getDiagonal(getLocationOnCenter(x, y));
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // The layer is read again on each down, so the handle acts on whichever layer is
                // attached at that moment.
                mLayerView = mControlView.getLayer();
                if (null == mLayerView) {
                    return false;
                }
                // Raw screen coordinates are used because the handle view itself rotates and moves
                // during the drag, which would shift view-relative coordinates.
                updateInitData(event.getRawX(), event.getRawY());
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (null == mLayerView) {
                    return false;
                }
                // The down position is passed every time, so angle and scale are always measured
                // against the recorded start state.
                onDragRotationView(event.getRawX(), event.getRawY(), this.mInitEventX, this.mInitEventY);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                mLayerView = null;
                break;
            }
        }
        return true;
    }
    /**
     * 拖动的控制点设置旋转角度值 大致计算之前点所在的角度值，记录和拖动过程中增加的角度值
     *
     * @param x 当前点位置x
     * @param y 当前点位置y
     */
    private void onDragRotationView(float x, float y, float initX, float initY) {
        //在视图中中心点计算
        if (isRotationStatus()) { //角度旋转计算
            // Example: center (100,100), down at (200,100) gives 0°, and a move to (100,200) gives
            // 90°, so the rotation becomes the start value plus 90. Crossing the ±180 boundary
            // shifts the difference by 360, which is the same visual angle.
            float initEventAngle = getAngleByPoint(getLocationOnCenter(initX, initY));
            float toEventAngle = getAngleByPoint(getLocationOnCenter(x, y));
            mLayerView.setRotation(mInitRotation+(toEventAngle-initEventAngle));
            mControlView.setRotation(mInitRotation+(toEventAngle-initEventAngle));
        }
        if (isScaleStatus()) {//缩放

            //放大/缩小的比例
            float difScale = getDiagonal(getLocationOnCenter(x, y)) / this.mInitDiagonal;

            //根据比例 计算需要设置的尺寸
            float sw = ((int) this.mInitLayerSize.x) * difScale;
            float sh = ((int) this.mInitLayerSize.y) * difScale;

            // Moving back by half the growth keeps the center fixed. For example, width 200 scaled
            // to 300 moves tx by -50. The int cast truncates toward zero.
            float tx = mInitLayerPos.x - (int) ((sw - mInitLayerSize.x) / 2F);
            float ty = mInitLayerPos.y - (int) ((sh - mInitLayerSize.y) / 2F);

            mLayerView.setTranslationX(tx);
            mLayerView.setTranslationY(ty);
            ViewGroup.LayoutParams param = mLayerView.getLayoutParams();
            // Padding is added back to the scaled content size, because the content size was
            // recorded without it.
            param.width = (int) sw + mLayerView.getPaddingLeft() + mLayerView.getPaddingRight();
            param.height = (int) sh + mLayerView.getPaddingTop() + mLayerView.getPaddingBottom();

            //设置新的尺寸
            mLayerView.setLayoutParams(param);

            mControlView.onLayerSizeChange(mLayerView, param.width, param.height, tx, ty, true, true);
        }
    }


    /**
     * @param x sqrt x
     * @param y sqrt y
     * @return 两点之间的对角线0-
     */
    private float getDiagonal(float x, float y) {
        return (float) Math.abs(Math.sqrt(x * x + y * y));
    }

    /**
     * @param p PointF
     * @return 两点之间的对角线0-
     */
    private float getDiagonal(PointF p) {
        return getDiagonal(p.x, p.y);
    }

    /**
     * 计算 点 p=new PointF(x,y) 在已知原点为 0，0 时的角度值
     *
     * @param p PointF
     * @return 角度值
     */
    private float getAngleByPoint(PointF p) {
        // atan2 returns degrees in -180..180; because screen y points down, a larger angle means
        // clockwise, which matches View rotation.
        return (float) Math.toDegrees(Math.atan2(p.y, p.x));
    }

    /**
     * 将控制点同转换成对应的LayView上的相关角度坐标点
     *
     * @param rawX 原始点x
     * @param rawY 原始点y
     * @return 当前在布局上的相对位置坐标
     */
    private PointF getLocationOnCenter(float rawX, float rawY) {
        //在视图中中心点计算
        return new PointF(rawX - this.mInitLayerCenter.x, rawY - this.mInitLayerCenter.y);
    }

}
