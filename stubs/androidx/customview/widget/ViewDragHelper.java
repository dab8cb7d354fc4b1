// Stand-in for androidx.customview's ViewDragHelper: drags a child of a ViewGroup with the finger within
// what its Callback allows, and settles it to a position afterwards.
package androidx.customview.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

public class ViewDragHelper {

    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;

    public abstract static class Callback {
        public void onViewDragStateChanged(int state) {
        }

        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
        }

        public void onViewCaptured(View capturedChild, int activePointerId) {
        }

        public void onViewReleased(View releasedChild, float xvel, float yvel) {
        }

        public int getViewHorizontalDragRange(View child) {
            return 0;
        }

        public int getViewVerticalDragRange(View child) {
            return 0;
        }

        public abstract boolean tryCaptureView(View child, int pointerId);

        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return 0;
        }

        public int clampViewPositionVertical(View child, int top, int dy) {
            return 0;
        }
    }

    private final ViewGroup mParentView;
    private final Callback mCallback;
    private final int mTouchSlop;
    private final OverScroller mScroller;
    private final float mMaxVelocity;
    private android.view.VelocityTracker mVelocityTracker;
    private int mDragState = STATE_IDLE;
    private View mCapturedView;
    private int mActivePointerId = -1;
    private float mInitialX;
    private float mInitialY;
    private float mLastX;
    private float mLastY;

    private ViewDragHelper(ViewGroup forParent, Callback cb) {
        mParentView = forParent;
        mCallback = cb;
        ViewConfiguration vc = ViewConfiguration.get(forParent.getContext());
        mTouchSlop = vc.getScaledTouchSlop();
        mMaxVelocity = vc.getScaledMaximumFlingVelocity();
        mScroller = new OverScroller(forParent.getContext());
    }

    public static ViewDragHelper create(ViewGroup forParent, Callback cb) {
        return new ViewDragHelper(forParent, cb);
    }

    public int getTouchSlop() {
        return mTouchSlop;
    }

    public int getViewDragState() {
        return mDragState;
    }

    private void setDragState(int state) {
        if (mDragState != state) {
            mDragState = state;
            mCallback.onViewDragStateChanged(state);
            if (state == STATE_IDLE) {
                mCapturedView = null;
            }
        }
    }

    private View findTopChildUnder(int x, int y) {
        // Children are tried from the last index down, in plain child order only; the library asks
        // Callback.getOrderedChildIndex for each index, a hook this stub's Callback does not have.
        for (int i = mParentView.getChildCount() - 1; i >= 0; i--) {
            View child = mParentView.getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return child;
            }
        }
        return null;
    }

    private boolean tryCapture(View child, int pointerId) {
        if (child == mCapturedView && mActivePointerId == pointerId) {
            return true;
        }
        if (child != null && mCallback.tryCaptureView(child, pointerId)) {
            mCapturedView = child;
            mActivePointerId = pointerId;
            mCallback.onViewCaptured(child, pointerId);
            setDragState(STATE_DRAGGING);
            return true;
        }
        return false;
    }

    private boolean pastSlop(View child, float dx, float dy) {
        if (child == null) {
            return false;
        }
        boolean h = mCallback.getViewHorizontalDragRange(child) > 0;
        boolean v = mCallback.getViewVerticalDragRange(child) > 0;
        if (h && v) {
            return dx * dx + dy * dy > mTouchSlop * mTouchSlop;
        }
        return (h && Math.abs(dx) > mTouchSlop) || (v && Math.abs(dy) > mTouchSlop);
    }

    public boolean shouldInterceptTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = android.view.VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                mInitialX = mLastX = ev.getX();
                mInitialY = mLastY = ev.getY();
                int pointerId = ev.getPointerId(0);
                View child = findTopChildUnder((int) mInitialX, (int) mInitialY);
                if (child == mCapturedView && mDragState == STATE_SETTLING) {
                    tryCapture(child, pointerId);
                }
                mActivePointerId = pointerId;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Only the one pointer seen on ACTION_DOWN is followed; this stub ignores
                // ACTION_POINTER_DOWN and ACTION_POINTER_UP, while the library tracks each pointer
                // and can hand the drag to another finger.
                int index = ev.findPointerIndex(mActivePointerId);
                if (index < 0 || mDragState == STATE_DRAGGING) {
                    break;
                }
                float dx = ev.getX(index) - mInitialX;
                float dy = ev.getY(index) - mInitialY;
                View child = findTopChildUnder((int) mInitialX, (int) mInitialY);
                if (pastSlop(child, dx, dy)) {
                    mLastX = ev.getX(index);
                    mLastY = ev.getY(index);
                    tryCapture(child, mActivePointerId);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cancel();
                break;
            default:
                break;
        }
        return mDragState == STATE_DRAGGING;
    }

    public void processTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = android.view.VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                mInitialX = mLastX = ev.getX();
                mInitialY = mLastY = ev.getY();
                int pointerId = ev.getPointerId(0);
                mActivePointerId = pointerId;
                tryCapture(findTopChildUnder((int) mInitialX, (int) mInitialY), pointerId);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(mActivePointerId);
                if (index < 0) {
                    break;
                }
                float x = ev.getX(index);
                float y = ev.getY(index);
                if (mDragState != STATE_DRAGGING) {
                    View child = findTopChildUnder((int) mInitialX, (int) mInitialY);
                    if (pastSlop(child, x - mInitialX, y - mInitialY)) {
                        tryCapture(child, mActivePointerId);
                    }
                }
                if (mDragState == STATE_DRAGGING) {
                    dragTo((int) (x - mLastX), (int) (y - mLastY));
                    mLastX = x;
                    mLastY = y;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                if (mDragState == STATE_DRAGGING) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxVelocity);
                    // The speed is only capped at the maximum fling velocity; the library also
                    // turns any speed below the minimum fling velocity into 0, which this stub
                    // skips.
                    float xvel = mVelocityTracker.getXVelocity(mActivePointerId);
                    float yvel = mVelocityTracker.getYVelocity(mActivePointerId);
                    View released = mCapturedView;
                    mCallback.onViewReleased(released, xvel, yvel);
                    if (mDragState == STATE_DRAGGING) {
                        setDragState(STATE_IDLE);
                    }
                }
                cancel();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mDragState == STATE_DRAGGING) {
                    mCallback.onViewReleased(mCapturedView, 0, 0);
                    if (mDragState == STATE_DRAGGING) {
                        setDragState(STATE_IDLE);
                    }
                }
                cancel();
                break;
            default:
                break;
        }
    }

    private void dragTo(int dx, int dy) {
        View view = mCapturedView;
        int oldLeft = view.getLeft();
        int oldTop = view.getTop();
        int left = mCallback.clampViewPositionHorizontal(view, oldLeft + dx, dx);
        int top = mCallback.clampViewPositionVertical(view, oldTop + dy, dy);
        view.offsetLeftAndRight(left - oldLeft);
        view.offsetTopAndBottom(top - oldTop);
        if (left != oldLeft || top != oldTop) {
            mCallback.onViewPositionChanged(view, left, top, left - oldLeft, top - oldTop);
        }
    }

    public boolean settleCapturedViewAt(int finalLeft, int finalTop) {
        // The library throws unless this is called from inside Callback.onViewReleased; this stub
        // only needs a captured view, so it also works mid-drag or while settling.
        if (mCapturedView == null) {
            throw new IllegalStateException("Cannot settleCapturedViewAt outside of a call to Callback#onViewReleased");
        }
        int startLeft = mCapturedView.getLeft();
        int startTop = mCapturedView.getTop();
        int dx = finalLeft - startLeft;
        int dy = finalTop - startTop;
        if (dx == 0 && dy == 0) {
            mScroller.abortAnimation();
            setDragState(STATE_IDLE);
            return false;
        }
        // The duration here is 256 ms plus the distance in pixels, at most 600, and ignores the
        // release speed: a 300 by 400 move gives 256 + 500 = 756, cut to 600. The library weighs
        // the fling velocity and drag range instead.
        mScroller.startScroll(startLeft, startTop, dx, dy, Math.min(600, 256 + (int) Math.hypot(dx, dy)));
        setDragState(STATE_SETTLING);
        return true;
    }

    public boolean continueSettling(boolean deferCallbacks) {
        if (mDragState == STATE_SETTLING) {
            boolean keepGoing = mScroller.computeScrollOffset();
            int x = mScroller.getCurrX();
            int y = mScroller.getCurrY();
            int dx = x - mCapturedView.getLeft();
            int dy = y - mCapturedView.getTop();
            mCapturedView.offsetLeftAndRight(dx);
            mCapturedView.offsetTopAndBottom(dy);
            if (dx != 0 || dy != 0) {
                mCallback.onViewPositionChanged(mCapturedView, x, y, dx, dy);
            }
            if (keepGoing && x == mScroller.getFinalX() && y == mScroller.getFinalY()) {
                mScroller.abortAnimation();
                keepGoing = false;
            }
            if (!keepGoing) {
                if (deferCallbacks) {
                    mParentView.post(() -> setDragState(STATE_IDLE));
                } else {
                    setDragState(STATE_IDLE);
                }
            }
        }
        return mDragState == STATE_SETTLING;
    }

    public void cancel() {
        mActivePointerId = -1;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
