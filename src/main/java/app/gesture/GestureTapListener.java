package app.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

import cn.quavatro.image.engine.fresco.zoomable.ZoomableDraweeView;

/**
 * Tap gestures of a zoomable image: a double tap zooms in on the tapped point, or back out when
 * already zoomed. Subclasses add what a single tap does.
 */
public class GestureTapListener extends GestureDetector.SimpleOnGestureListener {

    protected final ZoomableDraweeView draweeView;

    public GestureTapListener(ZoomableDraweeView draweeView) {
        this.draweeView = draweeView;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        draweeView.toggleZoom(e.getX(), e.getY());
        return true;
    }
}
