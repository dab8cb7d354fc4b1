/*
 * Shows the launcher icon centred in the view and lets the user drag, pinch-scale and rotate it.
 * Every touch event goes to MultiTouchGestureDetector. The detector calls back into
 * GestureListener, which accumulates translation, scale and angle into the fields and invalidates.
 * onDraw then applies the fields to the canvas.
 */
package cn.quavatro.xinyu.test;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.quavatro.xinyu.R;

public class MultiTouchGestureView extends View {

    public final MultiTouchGestureDetector gestureDetector;

    public final Drawable drawable;

    /**
     * These fields are cumulative totals since creation, not per-gesture deltas.
     */
    public float scaleFactor = 1.0f;
    public float translateX = 0.0f;
    public float translateY = 0.0f;
    public float rotationAngle = 0.0f;


    public MultiTouchGestureView(Context context) {
        this(context,null);
    }

    public MultiTouchGestureView(Context context, AttributeSet attrs) {
        super(context,attrs);
        gestureDetector = new MultiTouchGestureDetector(context,new GestureListener());
        drawable = context.getResources().getDrawable(R.mipmap.ic_launcher);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.save();
        // Centres the icon using integer division of the leftover space. For example, 1080 − 144
        // gives an offset of 468.
        canvas.translate((getMeasuredWidth() - drawable.getIntrinsicWidth()) / 2, (getMeasuredHeight() - drawable.getIntrinsicHeight()) / 2);

        canvas.save();
        // The drag offset is applied before the scale and rotation, so dragging moves in screen
        // pixels whatever the zoom or angle.
        canvas.translate(translateX, translateY);
        // Scale and rotation pivot on the icon's own centre, so pinching and twisting keep the
        // icon in place instead of swinging it around its corner.
        canvas.scale(scaleFactor, scaleFactor, drawable.getIntrinsicWidth() / 2, drawable.getIntrinsicHeight() / 2);
        canvas.rotate(rotationAngle, drawable.getIntrinsicWidth() / 2, drawable.getIntrinsicHeight() / 2);

        drawable.draw(canvas);

        canvas.restore();
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true claims the gesture, so the view keeps receiving the move and up events
        // the detector needs.
        gestureDetector.onTouchEvent(event);
        // 需要手动将该事件分发给gestureDetector，否则识别不到触摸手势
        return true;
    }

    public final class GestureListener extends MultiTouchGestureDetector.SimpleMultiTouchListener {

        @Override
        public void onRotate(MultiTouchGestureDetector multiTouchGestureDetector) {
            // Adds each reported angle change to the total, which canvas.rotate reads as degrees.
            rotationAngle += multiTouchGestureDetector.getAngleDelta();
            invalidate();
        }

        @Override
        public void onScale(MultiTouchGestureDetector multiTouchGestureDetector) {
            scaleFactor *= multiTouchGestureDetector.getScaleFactor();
            // Keeps the zoom between 1x and 20x. For example, 15 × 1.5 = 22.5 is cut to 20, and
            // the icon can never shrink below its natural size.
            scaleFactor = Math.max(1.0f, Math.min(scaleFactor, 20.0f));
            invalidate();
        }

        @Override
        public void onTranslate(MultiTouchGestureDetector multiTouchGestureDetector) {
            translateX += multiTouchGestureDetector.getFocusDeltaX();
            translateY += multiTouchGestureDetector.getFocusDeltaY();
            invalidate();
        }
    }
}
