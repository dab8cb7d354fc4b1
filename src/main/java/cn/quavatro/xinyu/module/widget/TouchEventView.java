/*
 * Forwards each touch this layout receives to one target view, shifted so the gesture starts at
 * this layout's centre. The down point is recorded, and each event is offset by the centre minus
 * that point before the target's dispatchTouchEvent gets it. The target is the only child or the
 * child tagged "touch_view" at inflation, or whatever setTouchTarget sets. Without a target, the
 * FrameLayout default applies.
 */
package cn.quavatro.xinyu.module.widget;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

public class TouchEventView extends FrameLayout {
    public Point viewCenter = new Point();
    public Point touchDownPoint = new Point();
    public View touchTarget;

    public TouchEventView(@NonNull Context context) {
        super(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    public TouchEventView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TouchEventView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchTarget(View view){
        touchTarget = view;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        int count = getChildCount();
        if(count == 1){
            touchTarget = getChildAt(0);
        }else if(count > 1){
            touchTarget = findViewWithTag("touch_view");
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The centre is in this view's own coordinates and only updates on size changes.
        viewCenter.x = w/2;
        viewCenter.y = h/2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(touchTarget == null){
            return super.onTouchEvent(event);
        }
        if(event.getAction() == MotionEvent.ACTION_DOWN ){
            touchDownPoint.x = (int) event.getX();
            touchDownPoint.y = (int) event.getY();
        }
        // Example: in a 400x400 view, a down at (50,300) reaches the target as (200,200), and a
        // later move to (80,260) as (230,160). The event is changed in place.
        event.offsetLocation(viewCenter.x - touchDownPoint.x, viewCenter.y - touchDownPoint.y);
        return touchTarget.dispatchTouchEvent(event);
    }
}
