package cn.quavatro.core.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.HashMap;

import app.manager.ServiceLocator;
import resource.ClickGuard;

/**
 * RecyclerView that reports taps and long presses on its items, with the touch point on screen,
 * to one listener.
 */
public class CustomRecyclerView extends RecyclerView {

    /**
     * Item click contract of a list host. The data hooks are for hosts that load pages on their
     * own; they report false (nothing done) unless overridden.
     */
    public interface OnLoadListener {
        void onItemClick(RecyclerView parent, View view, RecyclerView.ViewHolder holder, int position, float x, float y);

        boolean onLongClick(RecyclerView parent, View view, RecyclerView.ViewHolder holder, int position, float x, float y);

        default boolean onLoadMoreData(Bundle params, HashMap<String, Serializable> extras) {
            return false;
        }

        default boolean onRefreshData(Bundle params, HashMap<String, Serializable> extras) {
            return false;
        }

        default boolean isDataLoadEnabled() {
            return false;
        }
    }

    /**
     * Same contract, for hosts that only handle clicks.
     */
    public interface OnItemClickListener extends OnLoadListener {
    }

    private OnLoadListener listener;
    private GestureDetector gestureDetector;

    public CustomRecyclerView(@NonNull Context context) {
        super(context);
    }

    public CustomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public OnLoadListener getOnItemClickListener() {
        return listener;
    }

    /**
     * The gesture watcher is registered on the first call; later calls only swap the listener, and
     * null turns clicks off.
     */
    public void setOnItemClickListener(OnLoadListener listener) {
        this.listener = listener;
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return dispatchItemGesture(e, false);
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    dispatchItemGesture(e, true);
                }
            });
            addOnItemTouchListener(new SimpleOnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                    // Touches are only observed, so children and scrolling still get every event.
                    gestureDetector.onTouchEvent(e);
                    return false;
                }
            });
        }
    }

    /**
     * Finds the item under the touch and reports it with the touch point on screen.
     */
    private boolean dispatchItemGesture(MotionEvent e, boolean longPress) {
        OnLoadListener l = this.listener;
        View child = findChildViewUnder(e.getX(), e.getY());
        // A tap on an item of a list nested in this one is that list's: its row hands the tap on
        // to this list's listener itself.
        if (l == null || child == null || hasListUnder(child, e.getRawX(), e.getRawY())) {
            return false;
        }
        ViewHolder holder = getChildViewHolder(child);
        int position = holder.getAdapterPosition();
        if (position == NO_POSITION) {
            return false;
        }
        // Screen coordinates: listeners test them against a part's place on screen
        // (ClickGuard.isPointInView), grow the next screen from them (CircularReveal), and a nested
        // row hands them on to the outer list's listener unchanged.
        float x = e.getRawX();
        float y = e.getRawY();
        if (longPress) {
            if (l.onLongClick(this, child, holder, position, x, y)) {
                child.performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS);
            }
        } else {
            l.onItemClick(this, child, holder, position, x, y);
        }
        return true;
    }

    private static boolean hasListUnder(View view, float x, float y) {
        if (!(view instanceof ViewGroup)) {
            return false;
        }
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            if (ServiceLocator.get(ClickGuard.class).isPointInView(child, x, y)
                    && ((child instanceof CustomRecyclerView && ((CustomRecyclerView) child).listener != null) || hasListUnder(child, x, y))) {
                return true;
            }
        }
        return false;
    }
}
