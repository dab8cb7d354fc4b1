/*
 * Passes every touch event that a RecyclerView offers this item touch listener to a gesture
 * detector, so the supplied gesture callbacks can recognise taps on items while the list keeps
 * handling the events itself.
 */
package cn.quavatro.base.module.refresh.listener;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

public class OnRecyclerViewItemClickListener implements RecyclerView.OnItemTouchListener {
    private GestureDetectorCompat mGestureDetectorCompat;

    public OnRecyclerViewItemClickListener(Context context, GestureDetector.SimpleOnGestureListener simpleOnGestureListener) {
        mGestureDetectorCompat = new GestureDetectorCompat(context, simpleOnGestureListener);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        mGestureDetectorCompat.onTouchEvent(motionEvent);
        // Returning false leaves the event with the RecyclerView, so scrolling and child clicks
        // keep working while the detector still sees each gesture.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        mGestureDetectorCompat.onTouchEvent(motionEvent);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) { }
}
