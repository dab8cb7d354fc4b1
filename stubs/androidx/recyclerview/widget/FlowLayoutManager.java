// Part of the androidx.recyclerview stand-in: the layout engine shared by LinearLayoutManager,
// GridLayoutManager and StaggeredGridLayoutManager. Items are placed one after another along the scroll
// axis in a content space that starts at 0; each item's box there is measured once, when the layout first
// reaches it, and kept until the adapter changes it. The view shows the part of that space from mScroll on.
package androidx.recyclerview.widget;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;

abstract class FlowLayoutManager extends RecyclerView.LayoutManager {

    int mOrientation = RecyclerView.VERTICAL;
    boolean mReverseLayout;

    /** Per position: the box along the scroll axis, the box across it, the item's own size, its line. */
    int[] mStart = new int[16];
    int[] mEnd = new int[16];
    int[] mCrossStart = new int[16];
    int[] mCrossEnd = new int[16];
    int[] mItemSize = new int[16];
    int[] mLineStart = new int[16];
    int mComputed;
    int mContentEnd;
    int mScroll;
    private int mLaidCross = -1;

    private int mPendingPosition = RecyclerView.NO_POSITION;
    private int mPendingOffset;
    private boolean mPendingMinimal;

    /** Places the line that starts at position mComputed, measuring its items. */
    abstract void computeNext(RecyclerView.Recycler recycler, int crossSize);

    /** The smallest start that the next item not yet placed can have. */
    abstract int nextStart();

    /** Rebuilds the placement state after the boxes from mComputed on were dropped. */
    void onTruncated() {
    }

    public int getOrientation() {
        return mOrientation;
    }

    public void setOrientation(int orientation) {
        if (orientation != RecyclerView.HORIZONTAL && orientation != RecyclerView.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation:" + orientation);
        }
        if (orientation != mOrientation) {
            mOrientation = orientation;
            mComputed = 0;
            mScroll = 0;
            onTruncated();
            requestLayout();
        }
    }

    public boolean getReverseLayout() {
        return mReverseLayout;
    }

    public void setReverseLayout(boolean reverseLayout) {
        if (reverseLayout != mReverseLayout) {
            mReverseLayout = reverseLayout;
            requestLayout();
        }
    }

    @Override
    public boolean canScrollHorizontally() {
        return mOrientation == RecyclerView.HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return mOrientation == RecyclerView.VERTICAL;
    }

    int mainSize() {
        return mOrientation == RecyclerView.VERTICAL
                ? getHeight() - getPaddingTop() - getPaddingBottom()
                : getWidth() - getPaddingLeft() - getPaddingRight();
    }

    int crossSize() {
        return mOrientation == RecyclerView.VERTICAL
                ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom();
    }

    void ensureCapacity(int size) {
        if (mStart.length < size) {
            int n = Math.max(size, mStart.length * 2);
            mStart = Arrays.copyOf(mStart, n);
            mEnd = Arrays.copyOf(mEnd, n);
            mCrossStart = Arrays.copyOf(mCrossStart, n);
            mCrossEnd = Arrays.copyOf(mCrossEnd, n);
            mItemSize = Arrays.copyOf(mItemSize, n);
            mLineStart = Arrays.copyOf(mLineStart, n);
        }
    }

    void setBox(int position, int start, int end, int crossStart, int crossEnd, int itemSize, int lineStart) {
        ensureCapacity(position + 1);
        mStart[position] = start;
        mEnd[position] = end;
        mCrossStart[position] = crossStart;
        mCrossEnd[position] = crossEnd;
        mItemSize[position] = itemSize;
        mLineStart[position] = lineStart;
        mContentEnd = Math.max(mContentEnd, end);
        mComputed = Math.max(mComputed, position + 1);
    }

    /** Measures a bound item for a box crossSize wide across the scroll axis; returns its size along it. */
    int measureItem(RecyclerView.ViewHolder holder, int crossSize) {
        View view = holder.itemView;
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        RecyclerView rv = mRecyclerView;
        Rect insets = rv.getItemDecorInsetsForChild(view);
        int horizontal = insets.left + insets.right + lp.leftMargin + lp.rightMargin;
        int vertical = insets.top + insets.bottom + lp.topMargin + lp.bottomMargin;
        int widthSpec;
        int heightSpec;
        if (mOrientation == RecyclerView.VERTICAL) {
            widthSpec = getChildMeasureSpec(crossSize, crossMode(rv.mWidthMode), horizontal, lp.width, false);
            heightSpec = getChildMeasureSpec(getHeight() - getPaddingTop() - getPaddingBottom(), rv.mHeightMode, vertical, lp.height, true);
        } else {
            widthSpec = getChildMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), rv.mWidthMode, horizontal, lp.width, true);
            heightSpec = getChildMeasureSpec(crossSize, crossMode(rv.mHeightMode), vertical, lp.height, false);
        }
        view.measure(widthSpec, heightSpec);
        return mOrientation == RecyclerView.VERTICAL ? view.getMeasuredHeight() + vertical : view.getMeasuredWidth() + horizontal;
    }

    private static int crossMode(int mode) {
        return mode == View.MeasureSpec.UNSPECIFIED ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY;
    }

    void truncate(int position) {
        if (position < mComputed) {
            mComputed = Math.max(0, Math.min(position, mLineStart[position]));
            mContentEnd = 0;
            for (int i = 0; i < mComputed; i++) {
                mContentEnd = Math.max(mContentEnd, mEnd[i]);
            }
            onTruncated();
        }
    }

    void ensureComputed(RecyclerView.Recycler recycler, int limit, int itemCount) {
        int cross = crossSize();
        int windowStart = limit - mainSize();
        while (mComputed < itemCount && nextStart() < limit) {
            int from = mComputed;
            computeNext(recycler, cross);
            releaseBefore(recycler, from, windowStart);
        }
    }

    /**
     * Every item before the target is bound and measured here to find its box; androidx's
     * LinearLayoutManager lays out the target directly from an anchor and binds no items in
     * between.
     */
    void ensureComputedPosition(RecyclerView.Recycler recycler, int position, int itemCount) {
        int cross = crossSize();
        while (mComputed <= position && mComputed < itemCount) {
            int from = mComputed;
            computeNext(recycler, cross);
            releaseBefore(recycler, from, nextStart() - 2 * mainSize());
        }
    }

    /** Gives back the holders that were bound only to measure items ending before the shown part. */
    private void releaseBefore(RecyclerView.Recycler recycler, int from, int windowStart) {
        for (int p = from; p < mComputed; p++) {
            if (mEnd[p] <= windowStart) {
                recycler.releaseIfDetached(p);
            }
        }
    }

    /** The content size, estimated from the placed items while not all are placed. */
    int estimatedContentEnd(int itemCount) {
        if (mComputed >= itemCount || mComputed == 0) {
            return mContentEnd;
        }
        return (int) ((long) mContentEnd * itemCount / mComputed);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int count = state.getItemCount();
        if (count == 0) {
            mComputed = 0;
            mContentEnd = 0;
            mScroll = 0;
            onTruncated();
            return;
        }
        if (mComputed > count) {
            truncate(count);
        }
        int cross = crossSize();
        if (cross != mLaidCross) {
            mLaidCross = cross;
            truncate(0);
        }
        for (int attempt = 0; attempt < 4; attempt++) {
            if (mPendingPosition != RecyclerView.NO_POSITION) {
                resolvePending(recycler, count);
            }
            if (placeVisible(recycler, count, attempt == 3)) {
                break;
            }
        }
    }

    private void resolvePending(RecyclerView.Recycler recycler, int count) {
        int position = Math.max(0, Math.min(mPendingPosition, count - 1));
        ensureComputedPosition(recycler, position, count);
        int main = mainSize();
        if (mPendingMinimal) {
            if (mStart[position] < mScroll) {
                mScroll = mStart[position];
            } else if (mEnd[position] > mScroll + main) {
                mScroll = mEnd[position] - main;
            }
        } else {
            mScroll = mStart[position] - mPendingOffset;
        }
        mPendingPosition = RecyclerView.NO_POSITION;
    }

    /**
     * Places the items that the view shows and reports false when one of them turned out to have a new
     * size, in which case the boxes from it on are dropped to be measured again.
     */
    private boolean placeVisible(RecyclerView.Recycler recycler, int count, boolean last) {
        int main = mainSize();
        ensureComputed(recycler, mScroll + main, count);
        if (mComputed >= count) {
            mScroll = Math.min(mScroll, Math.max(0, mContentEnd - main));
        }
        mScroll = Math.max(0, mScroll);
        ensureComputed(recycler, mScroll + main, count);
        RecyclerView rv = mRecyclerView;
        int limit = mScroll + main;
        for (int i = 0; i < mComputed; i++) {
            if (mEnd[i] <= mScroll || mStart[i] >= limit) {
                if (mStart[i] >= limit && isMonotonic()) {
                    break;
                }
                continue;
            }
            RecyclerView.ViewHolder holder = recycler.getViewHolderForPosition(i);
            int size = measureItem(holder, mCrossEnd[i] - mCrossStart[i]);
            if (size != mItemSize[i] && !last) {
                truncate(i);
                return false;
            }
            int screenStart = mReverseLayout ? main - (mStart[i] - mScroll) - size : mStart[i] - mScroll;
            int left;
            int top;
            if (mOrientation == RecyclerView.VERTICAL) {
                left = getPaddingLeft() + mCrossStart[i];
                top = getPaddingTop() + screenStart;
            } else {
                left = getPaddingLeft() + screenStart;
                top = getPaddingTop() + mCrossStart[i];
            }
            rv.layoutItem(holder, left, top);
        }
        return true;
    }

    boolean isMonotonic() {
        return true;
    }

    int scrollBy(int delta, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int count = state.getItemCount();
        if (getChildCount() == 0 || count == 0 || delta == 0) {
            return 0;
        }
        int d = mReverseLayout ? -delta : delta;
        int main = mainSize();
        int target = mScroll + d;
        if (d > 0) {
            ensureComputed(recycler, target + main, count);
            if (mComputed >= count) {
                target = Math.max(mScroll, Math.min(target, Math.max(0, mContentEnd - main)));
            }
        } else {
            target = Math.max(0, target);
        }
        int consumed = target - mScroll;
        mScroll = target;
        for (int attempt = 0; attempt < 4; attempt++) {
            if (placeVisible(recycler, count, attempt == 3)) {
                break;
            }
        }
        int dx = mOrientation == RecyclerView.HORIZONTAL ? delta : 0;
        int dy = mOrientation == RecyclerView.VERTICAL ? delta : 0;
        // Prefetch is requested here, during the scroll itself; in androidx the layout manager
        // does not do this, and RecyclerView's GapWorker asks for these positions after the frame.
        collectAdjacentPrefetchPositions(dx, dy, state, (position, distance) -> recycler.prefetch(position));
        return mReverseLayout ? -consumed : consumed;
    }

    @Override
    public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state, LayoutPrefetchRegistry layoutPrefetchRegistry) {
        int delta = mOrientation == RecyclerView.VERTICAL ? dy : dx;
        if (getChildCount() == 0 || delta == 0) {
            return;
        }
        boolean forward = (delta > 0) != mReverseLayout;
        int position = forward ? lastChildPosition() + 1 : firstChildPosition() - 1;
        if (position >= 0 && position < state.getItemCount()) {
            // The distance given is the size of the scroll step; androidx's LinearLayoutManager
            // passes how far the next item still is from the edge of the view.
            layoutPrefetchRegistry.addPosition(position, Math.abs(delta));
        }
    }

    int firstChildPosition() {
        int min = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            min = Math.min(min, getPosition(getChildAt(i)));
        }
        return min == Integer.MAX_VALUE ? RecyclerView.NO_POSITION : min;
    }

    int lastChildPosition() {
        int max = RecyclerView.NO_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            max = Math.max(max, getPosition(getChildAt(i)));
        }
        return max;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return mOrientation == RecyclerView.VERTICAL ? scrollBy(dy, recycler, state) : 0;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return mOrientation == RecyclerView.HORIZONTAL ? scrollBy(dx, recycler, state) : 0;
    }

    @Override
    public void scrollToPosition(int position) {
        mPendingPosition = position;
        mPendingMinimal = true;
        requestLayout();
    }

    /** Puts the item at position offset pixels from the start of the view. */
    public void scrollToPositionWithOffset(int position, int offset) {
        mPendingPosition = position;
        mPendingOffset = offset;
        mPendingMinimal = false;
        requestLayout();
    }

    /**
     * The distance is worked out in one layout pass and handed to smoothScrollBy; androidx instead
     * starts a LinearSmoothScroller that keeps scrolling until the target is laid out and then
     * brings it fully into view.
     */
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        final int[] delta = new int[1];
        recyclerView.runInLayout(() -> {
            int count = recyclerView.mState.getItemCount();
            if (count == 0) {
                return;
            }
            int target = Math.max(0, Math.min(position, count - 1));
            ensureComputedPosition(recyclerView.mRecycler, target, count);
            int main = mainSize();
            if (mStart[target] < mScroll) {
                delta[0] = mStart[target] - mScroll;
            } else if (mEnd[target] > mScroll + main) {
                delta[0] = mEnd[target] - main - mScroll;
            }
            placeVisible(recyclerView.mRecycler, count, true);
        });
        int d = mReverseLayout ? -delta[0] : delta[0];
        if (mOrientation == RecyclerView.VERTICAL) {
            recyclerView.smoothScrollBy(0, d);
        } else {
            recyclerView.smoothScrollBy(d, 0);
        }
    }

    @Override
    void onItemsChanged(int positionStart, int inserted, int removed) {
        int anchor = RecyclerView.NO_POSITION;
        int anchorOffset = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            RecyclerView.ViewHolder holder = RecyclerView.getChildViewHolderInt(child);
            if (holder == null || holder.isRemoved() || holder.mPosition == RecyclerView.NO_POSITION) {
                continue;
            }
            if (anchor == RecyclerView.NO_POSITION || holder.mPosition < anchor) {
                anchor = holder.mPosition;
                anchorOffset = mOrientation == RecyclerView.VERTICAL
                        ? getDecoratedTop(child) - ((RecyclerView.LayoutParams) child.getLayoutParams()).topMargin - getPaddingTop()
                        : getDecoratedLeft(child) - ((RecyclerView.LayoutParams) child.getLayoutParams()).leftMargin - getPaddingLeft();
            }
        }
        if (removed > 0 && anchor == RecyclerView.NO_POSITION) {
            anchor = positionStart;
        }
        if (!mReverseLayout && anchor != RecyclerView.NO_POSITION && positionStart <= anchor
                && mPendingPosition == RecyclerView.NO_POSITION) {
            mPendingPosition = anchor;
            mPendingOffset = anchorOffset;
            mPendingMinimal = false;
        }
        truncate(Math.min(positionStart, mComputed));
    }

    @Override
    void invalidateFrom(int position) {
        truncate(Math.min(position, mComputed));
    }

    @Override
    void onAdapterChanged() {
        truncate(0);
        mScroll = 0;
        mPendingPosition = RecyclerView.NO_POSITION;
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return mScroll;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return mainSize();
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return Math.max(estimatedContentEnd(state.getItemCount()), mainSize());
    }

    @Override
    public int computeHorizontalScrollOffset(RecyclerView.State state) {
        return mScroll;
    }

    @Override
    public int computeHorizontalScrollExtent(RecyclerView.State state) {
        return mainSize();
    }

    @Override
    public int computeHorizontalScrollRange(RecyclerView.State state) {
        return Math.max(estimatedContentEnd(state.getItemCount()), mainSize());
    }

    boolean isFullyVisible(int position) {
        return position < mComputed && mStart[position] >= mScroll && mEnd[position] <= mScroll + mainSize();
    }

    /** The first or last shown position of all, or of one span when span is not -1. */
    int findVisible(boolean first, boolean complete, int span) {
        int result = RecyclerView.NO_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            int position = getPosition(getChildAt(i));
            if (position == RecyclerView.NO_POSITION || (complete && !isFullyVisible(position))) {
                continue;
            }
            if (span >= 0 && !isInSpan(position, span)) {
                continue;
            }
            if (result == RecyclerView.NO_POSITION || (first ? position < result : position > result)) {
                result = position;
            }
        }
        return result;
    }

    boolean isInSpan(int position, int span) {
        return true;
    }

    /**
     * Across the scroll axis the default fills the parent, as in GridLayoutManager and
     * StaggeredGridLayoutManager; androidx's LinearLayoutManager gives WRAP_CONTENT both ways.
     */
    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return mOrientation == RecyclerView.VERTICAL
                ? new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                : new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
