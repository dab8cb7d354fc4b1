/*
 * Zooms and pans the drawee's drawing with one Matrix that onDraw applies to the canvas. Every
 * touch goes to a ScaleGestureDetector and then to a GestureDetector. Pinches scale the matrix
 * about their focus within 1 to MAX_SCALE, drags translate it, and taps go to the tap listener.
 * After each change, limit clamps the translation so the drawing covers the view, then
 * invalidates. Disabling zoom or setting a new controller resets the matrix.
 */
package cn.quavatro.image.engine.fresco.zoomable;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A drawee view whose image can be pinched to zoom (1x to 3x) and dragged while zoomed. Taps go
 * to the tap listener, which may also zoom (see toggleZoom). The zoom resets when a new
 * controller is set.
 */
public class ZoomableDraweeView extends SimpleDraweeView {

    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final Matrix matrix = new Matrix();
    /**
     * Scratch array shared by getScale and limit; each call refills it from the matrix.
     */
    private final float[] values = new float[9];
    private boolean zoomingEnabled = true;
    private GestureDetector.SimpleOnGestureListener tapListener;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public ZoomableDraweeView(Context context) {
        this(context, null);
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!zoomingEnabled) return false;
                // The distance runs from the new point back to the last one, so negating it moves
                // the drawing with the finger.
                matrix.postTranslate(-distanceX, -distanceY);
                limit();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return tapListener != null && tapListener.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double taps reach the listener only while zooming is enabled.
                return zoomingEnabled && tapListener != null && tapListener.onDoubleTap(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (tapListener != null) tapListener.onLongPress(e);
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!zoomingEnabled) return false;
                // E.g. at scale 2.5, a pinch factor of 1.5 asks for 3.75, which is clamped to 3,
                // so the factor below is 1.2.
                float target = Math.max(1f, Math.min(MAX_SCALE, getScale() * detector.getScaleFactor()));
                float factor = target / getScale();
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                limit();
                return true;
            }
        });
    }

    public void setTapListener(GestureDetector.SimpleOnGestureListener listener) {
        this.tapListener = listener;
    }

    public void setIsLongpressEnabled(boolean enabled) {
        gestureDetector.setIsLongpressEnabled(enabled);
    }

    public void setZoomingEnabled(boolean enabled) {
        this.zoomingEnabled = enabled;
        if (!enabled) {
            matrix.reset();
            invalidate();
        }
    }

    public float getScale() {
        matrix.getValues(values);
        // Only uniform scales are posted, so the x scale stands for both axes.
        return values[Matrix.MSCALE_X];
    }

    /**
     * Zooms in on (x, y) when at the original size, otherwise animates back to it.
     */
    public void toggleZoom(float x, float y) {
        float from = getScale();
        // The 1.01 margin treats a scale a hair above 1 as unzoomed.
        float to = from > 1.01f ? 1f : DOUBLE_TAP_SCALE;
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            // Each frame scales by the ratio to the current scale, so the matrix lands on the
            // animated value; limit pins the translation back in place as the scale nears 1.
            float factor = value / getScale();
            matrix.postScale(factor, factor, x, y);
            limit();
        });
        animator.setDuration(200).start();
    }

    @Override
    public void setController(com.facebook.drawee.interfaces.DraweeController controller) {
        super.setController(controller);
        // Field initialisers run only after the super constructor returns, so a call made from
        // within it sees matrix still null.
        if (matrix != null) {
            matrix.reset();
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (getScale() > 1.01f) {
            // While zoomed, a parent pager must not take the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Consuming every event keeps the whole gesture coming to the detectors.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int save = canvas.save();
        canvas.concat(matrix);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }

    /**
     * Keeps the zoomed view covering its bounds: no gap at any edge.
     */
    private void limit() {
        matrix.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        // E.g. a width of 400 at scale 2 gives minX -400, so the x translation stays in -400..0
        // and the 800 px drawing always covers the view; at scale 1 the translation is pinned to
        // 0.
        float minX = getWidth() - getWidth() * scale, minY = getHeight() - getHeight() * scale;
        values[Matrix.MTRANS_X] = Math.max(minX, Math.min(0f, values[Matrix.MTRANS_X]));
        values[Matrix.MTRANS_Y] = Math.max(minY, Math.min(0f, values[Matrix.MTRANS_Y]));
        matrix.setValues(values);
        invalidate();
    }
}
