// Stand-in for androidx.recyclerview's ItemTouchHelper: lets the user drag an item (after a long press) to
// move it over others, or swipe it sideways away, asking its Callback which moves are allowed and telling
// it of each move, swipe and selection change.
package androidx.recyclerview.widget;

import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class ItemTouchHelper extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {

    public static final int UP = 1;
    public static final int DOWN = 1 << 1;
    public static final int LEFT = 1 << 2;
    public static final int RIGHT = 1 << 3;
    public static final int START = LEFT << 2;
    public static final int END = RIGHT << 2;
    public static final int ACTION_STATE_IDLE = 0;
    public static final int ACTION_STATE_SWIPE = 1;
    public static final int ACTION_STATE_DRAG = 2;
    static final int ACTION_MODE_IDLE_MASK = (1 << 8) - 1;
    static final int DIRECTION_FLAG_COUNT = 8;

    public abstract static class Callback {

        public static int makeMovementFlags(int dragFlags, int swipeFlags) {
            return makeFlag(ACTION_STATE_IDLE, swipeFlags | dragFlags)
                    | makeFlag(ACTION_STATE_SWIPE, swipeFlags)
                    | makeFlag(ACTION_STATE_DRAG, dragFlags);
        }

        public static int makeFlag(int actionState, int directions) {
            return directions << (actionState * DIRECTION_FLAG_COUNT);
        }

        public abstract int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

        public abstract boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target);

        public abstract void onSwiped(RecyclerView.ViewHolder viewHolder, int direction);

        public boolean isLongPressDragEnabled() {
            return true;
        }

        public boolean isItemViewSwipeEnabled() {
            return true;
        }

        public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
            return .5f;
        }

        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        }

        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            View view = viewHolder.itemView;
            view.setTranslationX(0f);
            view.setTranslationY(0f);
            view.setTranslationZ(0f);
        }

        int getAbsoluteMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int flags = getMovementFlags(recyclerView, viewHolder);
            boolean rtl = recyclerView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            int relative = flags & ((START | END) * 0x010101);
            if (relative == 0) {
                return flags;
            }
            flags &= ~relative;
            int startBits = relative & (START * 0x010101);
            int endBits = relative & (END * 0x010101);
            int left = rtl ? endBits >> 2 : startBits >> 2;
            int right = rtl ? startBits >> 2 : endBits >> 2;
            return flags | left | right;
        }
    }

    private final Callback mCallback;
    private RecyclerView mRecyclerView;
    private GestureDetector mGestureDetector;
    private int mSlop;
    private RecyclerView.ViewHolder mSelected;
    private int mActionState = ACTION_STATE_IDLE;
    private int mSelectedFlags;
    private float mInitialTouchX;
    private float mInitialTouchY;
    private float mDx;
    private float mDy;
    private int mSelectedStartX;
    private int mSelectedStartY;
    private int mActivePointerId = -1;

    public ItemTouchHelper(Callback callback) {
        mCallback = callback;
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        if (mRecyclerView == recyclerView) {
            return;
        }
        if (mRecyclerView != null) {
            mRecyclerView.removeItemDecoration(this);
            mRecyclerView.removeOnItemTouchListener(this);
            select(null, ACTION_STATE_IDLE);
        }
        mRecyclerView = recyclerView;
        if (recyclerView != null) {
            mSlop = ViewConfiguration.get(recyclerView.getContext()).getScaledTouchSlop();
            recyclerView.addItemDecoration(this);
            recyclerView.addOnItemTouchListener(this);
            mGestureDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    onItemLongPress(e);
                }
            });
        }
    }

    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        if ((mCallback.getAbsoluteMovementFlags(mRecyclerView, viewHolder) & (ACTION_MODE_IDLE_MASK << (ACTION_STATE_DRAG * DIRECTION_FLAG_COUNT))) == 0) {
            return;
        }
        mDx = mDy = 0;
        select(viewHolder, ACTION_STATE_DRAG);
    }

    private void onItemLongPress(MotionEvent e) {
        if (mSelected != null || !mCallback.isLongPressDragEnabled()) {
            return;
        }
        View child = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child == null) {
            return;
        }
        RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(child);
        if (holder == null || (mCallback.getAbsoluteMovementFlags(mRecyclerView, holder) >> (ACTION_STATE_DRAG * DIRECTION_FLAG_COUNT) & ACTION_MODE_IDLE_MASK) == 0) {
            return;
        }
        mActivePointerId = e.getPointerId(0);
        mInitialTouchX = e.getX();
        mInitialTouchY = e.getY();
        mDx = mDy = 0;
        select(holder, ACTION_STATE_DRAG);
    }

    private void select(RecyclerView.ViewHolder selected, int actionState) {
        if (selected == mSelected && actionState == mActionState) {
            return;
        }
        RecyclerView.ViewHolder previous = mSelected;
        if (previous != null) {
            previous.setIsRecyclable(true);
            mCallback.clearView(mRecyclerView, previous);
        }
        mActionState = actionState;
        mSelected = selected;
        if (selected != null) {
            mSelectedFlags = (mCallback.getAbsoluteMovementFlags(mRecyclerView, selected)
                    >> (actionState * DIRECTION_FLAG_COUNT)) & ACTION_MODE_IDLE_MASK;
            mSelectedStartX = selected.itemView.getLeft();
            mSelectedStartY = selected.itemView.getTop();
            selected.setIsRecyclable(false);
            if (actionState == ACTION_STATE_DRAG) {
                // This stub lifts the dragged view by a fixed 8dp of translationZ, while the
                // library raises its elevation just above the highest sibling.
                selected.itemView.setTranslationZ(8 * mRecyclerView.getResources().getDisplayMetrics().density);
            }
            if (mRecyclerView.getParent() != null) {
                mRecyclerView.getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        mCallback.onSelectedChanged(mSelected, mActionState);
        mRecyclerView.invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mActivePointerId = event.getPointerId(0);
            mInitialTouchX = event.getX();
            mInitialTouchY = event.getY();
        } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mActivePointerId = -1;
            select(null, ACTION_STATE_IDLE);
        } else if (action == MotionEvent.ACTION_MOVE && mSelected == null && mActivePointerId != -1) {
            checkSwipe(event);
        }
        return mSelected != null;
    }

    /** Starts a swipe once the finger has gone past the slop in a direction the item allows. */
    private void checkSwipe(MotionEvent event) {
        if (!mCallback.isItemViewSwipeEnabled() || mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
            return;
        }
        int index = event.findPointerIndex(mActivePointerId);
        if (index < 0) {
            return;
        }
        float dx = event.getX(index) - mInitialTouchX;
        float dy = event.getY(index) - mInitialTouchY;
        if (Math.abs(dx) < mSlop && Math.abs(dy) < mSlop) {
            return;
        }
        View child = mRecyclerView.findChildViewUnder(mInitialTouchX, mInitialTouchY);
        if (child == null) {
            return;
        }
        RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(child);
        int swipeFlags = (mCallback.getAbsoluteMovementFlags(mRecyclerView, holder)
                >> (ACTION_STATE_SWIPE * DIRECTION_FLAG_COUNT)) & ACTION_MODE_IDLE_MASK;
        boolean ok;
        if (Math.abs(dx) > Math.abs(dy)) {
            ok = (dx < 0 && (swipeFlags & LEFT) != 0) || (dx > 0 && (swipeFlags & RIGHT) != 0);
        } else {
            ok = (dy < 0 && (swipeFlags & UP) != 0) || (dy > 0 && (swipeFlags & DOWN) != 0);
        }
        if (ok) {
            mDx = mDy = 0;
            mInitialTouchX = event.getX(index);
            mInitialTouchY = event.getY(index);
            select(holder, ACTION_STATE_SWIPE);
        }
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        if (mSelected == null) {
            return;
        }
        int index = event.findPointerIndex(mActivePointerId);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (index >= 0) {
                    updateDxDy(event.getX(index), event.getY(index));
                    if (mActionState == ACTION_STATE_DRAG) {
                        moveIfNecessary();
                    }
                    applyTranslation();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mActionState == ACTION_STATE_SWIPE) {
                    RecyclerView.ViewHolder holder = mSelected;
                    // This stub decides the swipe by distance alone and calls onSwiped at once,
                    // while the library also counts fling velocity and calls onSwiped only after
                    // the swipe-out animation; released items here snap back with no recover
                    // animation.
                    int direction = swipeDirection(holder);
                    select(null, ACTION_STATE_IDLE);
                    if (direction != 0) {
                        mCallback.onSwiped(holder, direction);
                    }
                } else {
                    select(null, ACTION_STATE_IDLE);
                }
                mActivePointerId = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                select(null, ACTION_STATE_IDLE);
                mActivePointerId = -1;
                break;
            default:
                break;
        }
    }

    private void updateDxDy(float x, float y) {
        mDx = x - mInitialTouchX;
        mDy = y - mInitialTouchY;
        if ((mSelectedFlags & LEFT) == 0) {
            mDx = Math.max(0, mDx);
        }
        if ((mSelectedFlags & RIGHT) == 0) {
            mDx = Math.min(0, mDx);
        }
        if ((mSelectedFlags & UP) == 0) {
            mDy = Math.max(0, mDy);
        }
        if ((mSelectedFlags & DOWN) == 0) {
            mDy = Math.min(0, mDy);
        }
    }

    private void applyTranslation() {
        View view = mSelected.itemView;
        view.setTranslationX(mSelectedStartX + mDx - view.getLeft());
        view.setTranslationY(mSelectedStartY + mDy - view.getTop());
    }

    /** Moves the dragged item over the item that its centre is now over. */
    private void moveIfNecessary() {
        View view = mSelected.itemView;
        float centerX = mSelectedStartX + mDx + view.getWidth() / 2f;
        float centerY = mSelectedStartY + mDy + view.getHeight() / 2f;
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            View other = mRecyclerView.getChildAt(i);
            if (other == view) {
                continue;
            }
            if (centerX >= other.getLeft() && centerX <= other.getRight() && centerY >= other.getTop() && centerY <= other.getBottom()) {
                RecyclerView.ViewHolder target = mRecyclerView.getChildViewHolder(other);
                if (target != null && target.getAbsoluteAdapterPosition() != RecyclerView.NO_POSITION
                        && mCallback.onMove(mRecyclerView, mSelected, target)) {
                    // After a successful onMove this stub only requests a layout, while the
                    // library calls Callback.onMoved. This stub also never auto-scrolls when the
                    // item is dragged near an edge, which the library does.
                    mRecyclerView.requestLayout();
                }
                return;
            }
        }
    }

    private int swipeDirection(RecyclerView.ViewHolder holder) {
        float threshold = mCallback.getSwipeThreshold(holder);
        if (Math.abs(mDx) > Math.abs(mDy)) {
            if (Math.abs(mDx) > mRecyclerView.getWidth() * threshold) {
                return mDx > 0 ? RIGHT : LEFT;
            }
        } else if (Math.abs(mDy) > mRecyclerView.getHeight() * threshold) {
            return mDy > 0 ? DOWN : UP;
        }
        return 0;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // This stub only forgets the pointer when nothing is selected, while the library ends any
        // current drag or swipe by selecting nothing whenever interception is disallowed.
        if (disallowIntercept && mSelected == null) {
            mActivePointerId = -1;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mSelected != null) {
            applyTranslation();
        }
    }
}
