// Stand-in for androidx.recyclerview's StaggeredGridLayoutManager: spanCount columns (or rows) that each
// item joins at the shortest one, full-span items crossing all of them below the longest.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.util.Arrays;

public class StaggeredGridLayoutManager extends FlowLayoutManager {

    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;
    public static final int GAP_HANDLING_NONE = 0;
    public static final int GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS = 2;

    private int mSpanCount;
    private int[] mSpanEnds = new int[1];
    /** The span of each placed position, -1 for a full-span item. */
    private int[] mSpanOf = new int[16];
    private int mGapStrategy = GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS;

    public StaggeredGridLayoutManager(int spanCount, int orientation) {
        setOrientation(orientation);
        setSpanCount(spanCount);
    }

    /**
     * This stub ignores context, attrs and the style arguments and always starts with one vertical
     * span. The library constructor instead reads spanCount, orientation, reverseLayout and
     * stackFromEnd from the XML attributes.
     */
    public StaggeredGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this(1, VERTICAL);
    }

    public int getSpanCount() {
        return mSpanCount;
    }

    public void setSpanCount(int spanCount) {
        if (spanCount != mSpanCount) {
            mSpanCount = spanCount;
            mSpanEnds = new int[spanCount];
            truncate(0);
            onTruncated();
            requestLayout();
        }
    }

    /**
     * This stub stores any value unchecked and does not request a layout, and nothing but
     * getGapStrategy reads it. The library throws IllegalArgumentException for values other than
     * the two GAP_HANDLING constants and requests a layout when the strategy changes.
     */
    public void setGapStrategy(int gapStrategy) {
        mGapStrategy = gapStrategy;
    }

    public int getGapStrategy() {
        return mGapStrategy;
    }

    public void invalidateSpanAssignments() {
        truncate(0);
        requestLayout();
    }

    @Override
    void onTruncated() {
        Arrays.fill(mSpanEnds, 0);
        for (int i = 0; i < mComputed; i++) {
            if (mSpanOf[i] < 0) {
                Arrays.fill(mSpanEnds, Math.max(max(mSpanEnds), mEnd[i]));
            } else {
                mSpanEnds[mSpanOf[i]] = Math.max(mSpanEnds[mSpanOf[i]], mEnd[i]);
            }
        }
    }

    private static int max(int[] values) {
        int m = 0;
        for (int v : values) {
            m = Math.max(m, v);
        }
        return m;
    }

    @Override
    int nextStart() {
        int min = Integer.MAX_VALUE;
        for (int v : mSpanEnds) {
            min = Math.min(min, v);
        }
        return min == Integer.MAX_VALUE ? 0 : min;
    }

    @Override
    boolean isMonotonic() {
        return false;
    }

    @Override
    void computeNext(RecyclerView.Recycler recycler, int crossSize) {
        int position = mComputed;
        RecyclerView.ViewHolder holder = recycler.getViewHolderForPosition(position);
        if (mSpanOf.length <= position) {
            mSpanOf = Arrays.copyOf(mSpanOf, Math.max(position + 1, mSpanOf.length * 2));
        }
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        boolean full = lp instanceof LayoutParams && ((LayoutParams) lp).isFullSpan();
        if (full) {
            int size = measureItem(holder, crossSize);
            int start = max(mSpanEnds);
            setBox(position, start, start + size, 0, crossSize, size, position);
            Arrays.fill(mSpanEnds, start + size);
            mSpanOf[position] = -1;
        } else {
            int span = 0;
            for (int i = 1; i < mSpanCount; i++) {
                if (mSpanEnds[i] < mSpanEnds[span]) {
                    span = i;
                }
            }
            int crossStart = crossSize * span / mSpanCount;
            int crossEnd = crossSize * (span + 1) / mSpanCount;
            int size = measureItem(holder, crossEnd - crossStart);
            int start = mSpanEnds[span];
            setBox(position, start, start + size, crossStart, crossEnd, size, position);
            mSpanEnds[span] = start + size;
            mSpanOf[position] = span;
        }
        if (holder.itemView.getLayoutParams() instanceof LayoutParams) {
            ((LayoutParams) holder.itemView.getLayoutParams()).mSpanIndex = mSpanOf[position];
        }
    }

    @Override
    boolean isInSpan(int position, int span) {
        return position < mComputed && (mSpanOf[position] == span || mSpanOf[position] < 0);
    }

    private int[] find(int[] into, boolean first, boolean complete) {
        if (into == null) {
            into = new int[mSpanCount];
        } else if (into.length < mSpanCount) {
            throw new IllegalArgumentException("Provided int[]'s size must be more than or equal to span count. Expected:"
                    + mSpanCount + ", array size:" + into.length);
        }
        for (int span = 0; span < mSpanCount; span++) {
            into[span] = findVisible(first, complete, span);
        }
        return into;
    }

    public int[] findFirstVisibleItemPositions(int[] into) {
        return find(into, true, false);
    }

    public int[] findFirstCompletelyVisibleItemPositions(int[] into) {
        return find(into, true, true);
    }

    public int[] findLastVisibleItemPositions(int[] into) {
        return find(into, false, false);
    }

    public int[] findLastCompletelyVisibleItemPositions(int[] into) {
        return find(into, false, true);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return getOrientation() == VERTICAL
                ? new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                : new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return new LayoutParams(c, attrs);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            return new LayoutParams((ViewGroup.MarginLayoutParams) lp);
        }
        return new LayoutParams(lp);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return lp instanceof LayoutParams;
    }

    public static class LayoutParams extends RecyclerView.LayoutParams {
        boolean mFullSpan;
        int mSpanIndex = -1;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public void setFullSpan(boolean fullSpan) {
            mFullSpan = fullSpan;
        }

        public boolean isFullSpan() {
            return mFullSpan;
        }

        public final int getSpanIndex() {
            return mSpanIndex;
        }
    }
}
