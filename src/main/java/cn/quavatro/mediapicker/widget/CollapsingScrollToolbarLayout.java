/*
 * Splits touch gestures between a collapsing toolbar layout and its parent. It claims each gesture
 * on touch down, keeps it on each move while the finger has travelled further horizontally than
 * vertically, and hands it back otherwise and on up or cancel. Every event is still passed on to
 * the normal dispatch afterwards.
 */
package cn.quavatro.mediapicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.appbar.CollapsingToolbarLayout;

public class CollapsingScrollToolbarLayout extends CollapsingToolbarLayout {

    /**
     * Start point of the current gesture, set on ACTION_DOWN and used as the origin for the
     * distance test on each move.
     */
    public float downX;
    public float downY;

    public CollapsingScrollToolbarLayout(@NonNull Context context) {
        super(context);
    }

    public CollapsingScrollToolbarLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CollapsingScrollToolbarLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                downX = ev.getX();
                downY = ev.getY();
                // Blocking the parent from the first event stops it taking the gesture before any
                // move has shown its direction.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            }
            case MotionEvent.ACTION_MOVE:
                // Keep horizontal drags for this view, let vertical ones go to the parent
                if (Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
                    // For example, 30 px across and 10 px down keeps the gesture here; equal
                    // distances fall to the else branch, so the parent may take it.
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
