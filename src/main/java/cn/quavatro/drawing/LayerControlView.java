/*
 * Converts between screen pixels and the layer's page units with the offset and scale set by
 * updateOffset, where pixel = offset + page × scale, and touches are mapped back the other way. A
 * touch gesture runs as a small state machine: ACTION_DOWN picks the mode and records the starting
 * values, ACTION_MOVE applies the move or the scale and turn, and ACTION_UP or ACTION_CANCEL
 * notifies the layer once more and clears the mode. Nothing is drawn or handled until selectLayer
 * or updateOffset has supplied a drawing view and a positive scale.
 */
package cn.quavatro.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.Nullable;

import app.drawing2.Layer;
import app.editor.group.DrawingLayer;

/**
 * Overlay of the drawing container that frames the selected layer at the drawing view's
 * on-screen position and scale. Dragging inside the frame moves the layer; dragging the handle at
 * the bottom-right corner scales it about its centre and turns it. Touches elsewhere are left to
 * the container.
 */
public class LayerControlView extends View {

    /**
     * MODE_NONE means no gesture is owned; the other two modes are chosen only on ACTION_DOWN.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_MOVE = 1;
    public static final int MODE_SCALE = 2;

    /**
     * The drawing view's top-left corner in pixels, relative to the container origin.
     */
    public final int[] offset = new int[2];
    public final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Both values are in pixels; distances in page units are multiplied by scale before they are
     * compared with these.
     */
    public final float handleRadius;
    public final float stickDistance;
    public DrawingView drawingView;
    public Layer selectLayer;
    /**
     * The value 0 means there is no drawing view. Drawing and touch handling bail out when it is
     * not positive, which also keeps the touch mapping from dividing by zero.
     */
    public float scale;
    public boolean stickMove;
    public boolean notifyLayerChange;
    public int mode = MODE_NONE;
    /**
     * The previous page point, used to take the delta of each move; snapping shifts it as well.
     */
    public float lastX, lastY;
    /**
     * Values captured when a scale gesture starts, so every move is measured against the start
     * rather than piling up rounding.
     */
    public float startDistance, startAngle, startRotation, startW, startH;

    public LayerControlView(Context context) {
        this(context, null);
    }

    public LayerControlView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The number of pixels in one dp.
        float density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        handleRadius = 9 * density;
        stickDistance = 6 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(1.5f * density);
        framePaint.setColor(0xff2196f3);
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setColor(0xff2196f3);
    }

    public Layer getSelectLayer() {
        return selectLayer;
    }

    /**
     * Frames the layer (null clears the frame) in the drawing view placed at the given container
     * origin.
     */
    public void selectLayer(DrawingView drawingView, Layer layer, int[] containerOffset) {
        this.selectLayer = layer;
        // Clears the mode so that a gesture begun on the previous layer is not carried on.
        this.mode = MODE_NONE;
        updateOffset(drawingView, containerOffset);
    }

    /**
     * The offset is the drawing view's screen position less the container origin; the scale maps
     * page units to pixels.
     */
    public void updateOffset(DrawingView drawingView, int[] containerOffset) {
        this.drawingView = drawingView;
        if (drawingView != null) {
            drawingView.getLocationOnScreen(offset);
            // For example, a drawing view at screen (100, 300) in a container at (0, 200) gives an
            // offset of (100, 100).
            offset[0] -= containerOffset[0];
            offset[1] -= containerOffset[1];
            // For example, scaleX 0.5 with a layer manager scale of 2 gives 1 pixel per page unit.
            scale = drawingView.getScaleX() * drawingView.getLayerManager().scale;
        } else {
            offset[0] = 0;
            offset[1] = 0;
            scale = 0;
        }
        invalidate();
    }

    /**
     * With stick move, a moved layer snaps its centre to the page's centre lines.
     */
    public void setStickMove(boolean stickMove) {
        this.stickMove = stickMove;
    }

    /**
     * While set, each change made here also refreshes the container's layer hints.
     */
    public void setNotifyLayerChange(boolean notify) {
        this.notifyLayerChange = notify;
    }

    @Override
    public void onDetachedFromWindow() {
        // Once detached, drawing and touches do nothing until a layer is selected again.
        drawingView = null;
        selectLayer = null;
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (drawingView == null || selectLayer == null || scale <= 0) {
            return;
        }
        DrawingLayer e = selectLayer.getElement();
        int save = canvas.save();
        // Moves the canvas to the layer's top-left in pixels and rotates about the frame's centre,
        // matching the rotation that onHandle uses.
        canvas.translate(offset[0] + e.getX() * scale, offset[1] + e.getY() * scale);
        float w = e.getW() * scale, h = e.getH() * scale;
        canvas.rotate(e.getRotation(), w / 2f, h / 2f);
        framePaint.setColor(e.isLock() ? Color.GRAY : 0xff2196f3);
        canvas.drawRect(0, 0, w, h, framePaint);
        if (!e.isLock()) {
            // The handle is drawn at the local corner (w, h), which the rotation carries to the
            // rotated bottom-right corner.
            canvas.drawCircle(w, h, handleRadius, handlePaint);
        }
        canvas.restoreToCount(save);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A second finger ends any gesture and passes the event on, so multi-touch goes to the
        // container.
        if (drawingView == null || selectLayer == null || scale <= 0 || event.getPointerCount() > 1) {
            mode = MODE_NONE;
            return false;
        }
        DrawingLayer e = selectLayer.getElement();
        // For example, x 250 with offset 100 and scale 1.5 maps to page x 100.
        float px = (event.getX() - offset[0]) / scale;
        float py = (event.getY() - offset[1]) / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (e.isLock()) {
                    return false;
                }
                // The handle is tested before the layer body, so a touch on the corner scales the
                // layer even where it also lies inside it.
                if (onHandle(e, px, py)) {
                    mode = MODE_SCALE;
                    startDistance = (float) Math.hypot(px - e.getCenterX(), py - e.getCenterY());
                    startAngle = angle(e, px, py);
                    startRotation = e.getRotation();
                    startW = e.getW();
                    startH = e.getH();
                } else if (selectLayer.hitTest(px, py, null)) {
                    mode = MODE_MOVE;
                } else {
                    // Refusing ACTION_DOWN means the rest of this gesture is not delivered here.
                    return false;
                }
                lastX = px;
                lastY = py;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_MOVE) {
                    float dx = px - lastX, dy = py - lastY;
                    lastX = px;
                    lastY = py;
                    if (stickMove) {
                        // For example, on a page 1000 wide at scale 1, a centre moving from 498 by
                        // dx 1 reaches 499, which is within 6px of 500; sx is 1 and the layer
                        // moves by 2.
                        float sx = stick(e.getCenterX() + dx, drawingView.getLayerManager().getWidth() / 2f);
                        float sy = stick(e.getCenterY() + dy, drawingView.getLayerManager().getHeight() / 2f);
                        dx += sx;
                        dy += sy;
                        // The last point is shifted by the snap as well, so the next delta is
                        // measured from the snapped position and the finger keeps its offset from
                        // the layer.
                        lastX += sx;
                        lastY += sy;
                    }
                    selectLayer.moveBy(dx, dy);
                } else if (mode == MODE_SCALE && startDistance > 0) {
                    // For example, a press 50 units from the centre that is now 75 away gives a
                    // ratio of 1.5, turning a 200×100 layer into 300×150.
                    float ratio = (float) Math.hypot(px - e.getCenterX(), py - e.getCenterY()) / startDistance;
                    // Neither side can drop below one unit.
                    float w = Math.max(1, startW * ratio), h = Math.max(1, startH * ratio);
                    float cx = e.getCenterX(), cy = e.getCenterY();
                    if (!e.isLockScale()) {
                        // The bounds are rebuilt around the unchanged centre. A layer locked for
                        // scale still turns.
                        selectLayer.setBounds(cx - w / 2f, cy - h / 2f, w, h);
                    }
                    // The added rotation is how far the finger has swung around the centre; a
                    // start of 10° with the finger moving from 45° to 90° gives 55°.
                    e.setRotation(startRotation + angle(e, px, py) - startAngle);
                    selectLayer.notifyChanged(true);
                } else {
                    return false;
                }
                changed();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The handled flag reports whether a gesture was under way, and only then is the
                // layer notified and the hints refreshed.
                boolean handled = mode != MODE_NONE;
                if (handled) {
                    selectLayer.notifyChanged(true);
                    changed();
                }
                mode = MODE_NONE;
                return handled;
            default:
                // Other actions are claimed only while a gesture is running.
                return mode != MODE_NONE;
        }
    }

    /**
     * Whether the page point is on the scale handle at the layer's rotated bottom-right corner.
     */
    public boolean onHandle(DrawingLayer e, float px, float py) {
        double r = Math.toRadians(e.getRotation());
        float hx = e.getW() / 2f, hy = e.getH() / 2f;
        // Rotates the half-size vector about the centre. For 200×100 at 90°, the corner lies at
        // (-50, 100) from the centre.
        float cx = e.getCenterX() + (float) (hx * Math.cos(r) - hy * Math.sin(r));
        float cy = e.getCenterY() + (float) (hx * Math.sin(r) + hy * Math.cos(r));
        // The touch area is twice the drawn radius, compared in pixels.
        return Math.hypot(px - cx, py - cy) * scale <= handleRadius * 2;
    }

    public float angle(DrawingLayer e, float px, float py) {
        // atan2 gives -180..180 with y growing downward, so the angle grows clockwise, the same
        // way canvas.rotate turns. Crossing ±180 can step the rotation by 360, which draws the
        // same.
        return (float) Math.toDegrees(Math.atan2(py - e.getCenterY(), px - e.getCenterX()));
    }

    /**
     * The shift that puts the value on the target when it is within the snap distance, else 0.
     */
    public float stick(float value, float target) {
        // For example, at scale 2 with stickDistance 6, value 498 and target 500 are 4px apart, so
        // the shift is +2.
        return Math.abs(value - target) * scale < stickDistance ? target - value : 0;
    }

    /**
     * Redraws the frame. The container's layer hints are refreshed only when the flag is set and
     * the parent is a DrawingViewContainer.
     */
    public void changed() {
        invalidate();
        ViewParent parent = getParent();
        if (notifyLayerChange && parent instanceof DrawingViewContainer) {
            ((DrawingViewContainer) parent).invalidateLayerHint();
        }
    }
}
