/*
 * Tracks one vertical pull at a time. onInterceptTouchEvent watches the gesture and claims it once
 * the finger has moved down past the touch slop while the first child cannot scroll up.
 * onTouchEvent then ends the pull, calling autoRefresh when the release point is at least the
 * trigger distance below the press. The dragging flag is the state these two methods share.
 */
package cn.quavatro.core.widget.status.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Status layout whose content can be pulled down to refresh. A pull is taken only when the
 * content child is scrolled to its top; while refreshing no second pull starts.
 */
public class StatusRefreshLayout extends StatusFrameLayout {

    public interface OnRefreshListener {
        void onRefresh(StatusRefreshLayout layout);
    }

    private OnRefreshListener refreshListener;
    private boolean enableRefresh = true;
    private boolean refreshing = false;
    private float downY;
    private boolean dragging = false;
    private final int touchSlop;
    private final int triggerDistance;

    public StatusRefreshLayout(Context context) {
        this(context, null);
    }

    public StatusRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The trigger distance is 64dp in pixels; at density 3 it is 192px.
        triggerDistance = (int) (context.getResources().getDisplayMetrics().density * 64);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setEnableRefresh(boolean enable) {
        this.enableRefresh = enable;
    }

    public boolean isEnableRefresh() {
        return enableRefresh;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        // Setting this to true only blocks new pulls; the listener is not called.
        this.refreshing = refreshing;
    }

    public void finishRefresh() {
        setRefreshing(false);
    }

    /**
     * Starts a refresh as if the user had pulled.
     */
    public void autoRefresh() {
        if (refreshing) {
            return;
        }
        // The flag is set before the listener runs, so a listener that calls autoRefresh again
        // returns at once.
        refreshing = true;
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private View contentChild() {
        // The child at index 0 is taken as the scrolling content.
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here leaves the whole gesture to the children and never starts a drag.
        if (!enableRefresh || refreshing || refreshListener == null) {
            return false;
        }
        View content = contentChild();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // canScrollVertically(-1) being false means the content is at its top, and no
                // content counts as at the top. Upward moves never start a drag because the
                // difference is negative.
                if (!dragging && ev.getY() - downY > touchSlop && (content == null || !content.canScrollVertically(-1))) {
                    dragging = true;
                }
                break;
            // UP, CANCEL and any other action clear the drag.
            default:
                dragging = false;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without a claimed pull the event gets the FrameLayout's usual handling.
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP) {
            dragging = false;
            // The distance is measured from the press, not from where the slop was crossed. For
            // example, pressing at 100 and releasing at 320 at density 3 gives 220 ≥ 192, so a
            // refresh starts.
            if (ev.getY() - downY >= triggerDistance) {
                autoRefresh();
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            dragging = false;
        }
        // Returning true keeps the rest of the claimed gesture coming here.
        return true;
    }
}
