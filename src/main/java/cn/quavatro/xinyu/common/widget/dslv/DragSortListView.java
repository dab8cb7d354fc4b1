package cn.quavatro.xinyu.common.widget.dslv;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import cn.quavatro.xinyu.R;

/**
 * A ListView whose rows can be dragged to a new place. A drag starts when a row is pressed on its
 * drag handle (the child with id drag_handle, or anywhere on a row without one) and moved; the
 * row follows the finger, and on release the {@link DropListener} learns the row's old and new
 * positions. Rows outside the adapter (headers, footers) are not dragged.
 */
public class DragSortListView extends ListView {

    /**
     * Told where a dragged row was dropped; the adapter moves its item.
     */
    public interface DropListener {
        void drop(int from, int to);
    }

    private final int touchSlop;
    private boolean dragEnabled = true;
    private DropListener dropListener;

    private int downPosition = INVALID_POSITION;
    private float downY;
    private View dragView;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public void setDropListener(DropListener listener) {
        this.dropListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downPosition = dragEnabled ? handlePosition((int) ev.getX(), (int) ev.getY()) : INVALID_POSITION;
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startDrag(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragView == null) {
            if (ev.getActionMasked() != MotionEvent.ACTION_MOVE || !startDrag(ev)) {
                return super.onTouchEvent(ev);
            }
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                dragView.setTranslationY(ev.getY() - downY);
                break;
            case MotionEvent.ACTION_UP:
                finishDrag(ev.getY(), true);
                break;
            case MotionEvent.ACTION_CANCEL:
                finishDrag(ev.getY(), false);
                break;
        }
        return true;
    }

    /**
     * Begins dragging the pressed row once the finger has moved past the touch slop.
     */
    private boolean startDrag(MotionEvent ev) {
        if (dragView != null) return true;
        if (downPosition == INVALID_POSITION || Math.abs(ev.getY() - downY) <= touchSlop) return false;
        dragView = getChildAt(downPosition - getFirstVisiblePosition());
        if (dragView == null) {
            downPosition = INVALID_POSITION;
            return false;
        }
        dragView.setAlpha(0.7f);
        // The list's own press and scroll handling ends here.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    private void finishDrag(float y, boolean drop) {
        dragView.setTranslationY(0f);
        dragView.setAlpha(1f);
        dragView = null;
        int from = downPosition;
        downPosition = INVALID_POSITION;
        requestLayout();
        if (!drop || dropListener == null) return;
        int last = getCount() - getHeaderViewsCount() - getFooterViewsCount() - 1;
        int to = Math.max(0, Math.min(last, rowAt(y) - getHeaderViewsCount()));
        from -= getHeaderViewsCount();
        if (from != to && from >= 0 && from <= last) {
            dropListener.drop(from, to);
        }
    }

    /**
     * The list position of the row laid out at height y (its place before any drag moved it).
     */
    private int rowAt(float y) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            if (y < getChildAt(i).getBottom()) return getFirstVisiblePosition() + i;
        }
        return getFirstVisiblePosition() + count - 1;
    }

    /**
     * The list position of the adapter row whose drag handle is at (x, y), or INVALID_POSITION.
     */
    private int handlePosition(int x, int y) {
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION || position < getHeaderViewsCount()
                || position >= getCount() - getFooterViewsCount()) {
            return INVALID_POSITION;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        View handle = row == null ? null : row.findViewById(R.id.drag_handle);
        if (handle == null) return position;
        Rect rect = new Rect();
        handle.getHitRect(rect);
        // The hit rect is relative to the handle's parent; bring it into the list's coordinates.
        for (View v = (View) handle.getParent(); v != this && v != null; v = (View) v.getParent()) {
            rect.offset(v.getLeft(), v.getTop());
        }
        return rect.contains(x, y) ? position : INVALID_POSITION;
    }
}
