// Stand-in for androidx.recyclerview's GridLayoutManager: rows (or columns) of spanCount equal spans, each
// item taking the spans that its SpanSizeLookup gives and a row as tall as its tallest item.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;

public class GridLayoutManager extends LinearLayoutManager {

    private int mSpanCount;
    private SpanSizeLookup mSpanSizeLookup = new DefaultSpanSizeLookup();

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        setSpanCount(spanCount);
    }

    public GridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        setSpanCount(spanCount);
    }

    public GridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // This stub fixes the span count at 1, while the library reads spanCount from the given
        // XML attributes.
        setSpanCount(1);
    }

    public int getSpanCount() {
        return mSpanCount;
    }

    public void setSpanCount(int spanCount) {
        if (spanCount < 1) {
            throw new IllegalArgumentException("Span count should be at least 1. Provided " + spanCount);
        }
        if (spanCount != mSpanCount) {
            mSpanCount = spanCount;
            truncate(0);
            requestLayout();
        }
    }

    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
        mSpanSizeLookup = spanSizeLookup;
        truncate(0);
        requestLayout();
    }

    public SpanSizeLookup getSpanSizeLookup() {
        return mSpanSizeLookup;
    }

    private int spanSize(int position) {
        // Here an oversized span is clamped to the span count, while the library throws
        // IllegalArgumentException when an item asks for more spans than the grid has.
        return Math.max(1, Math.min(mSpanCount, mSpanSizeLookup.getSpanSize(position)));
    }

    @Override
    void computeNext(RecyclerView.Recycler recycler, int crossSize) {
        int first = mComputed;
        int count = getItemCount();
        int start = nextStart();
        int used = 0;
        int position = first;
        int rowSize = 0;
        while (position < count) {
            int span = spanSize(position);
            if (used + span > mSpanCount && used > 0) {
                break;
            }
            int crossStart = crossSize * used / mSpanCount;
            int crossEnd = crossSize * (used + span) / mSpanCount;
            RecyclerView.ViewHolder holder = recycler.getViewHolderForPosition(position);
            int size = measureItem(holder, crossEnd - crossStart);
            setBox(position, start, start, crossStart, crossEnd, size, first);
            rowSize = Math.max(rowSize, size);
            used += span;
            position++;
        }
        for (int i = first; i < position; i++) {
            mEnd[i] = start + rowSize;
        }
        mContentEnd = Math.max(mContentEnd, start + rowSize);
    }

    public abstract static class SpanSizeLookup {

        public abstract int getSpanSize(int position);

        public int getSpanIndex(int position, int spanCount) {
            int index = 0;
            for (int i = 0; i < position; i++) {
                int size = getSpanSize(i);
                index += size;
                if (index == spanCount) {
                    index = 0;
                } else if (index > spanCount) {
                    index = size;
                }
            }
            return index + getSpanSize(position) > spanCount ? 0 : index;
        }

        public int getSpanGroupIndex(int adapterPosition, int spanCount) {
            int group = 0;
            int index = 0;
            for (int i = 0; i < adapterPosition; i++) {
                int size = getSpanSize(i);
                index += size;
                if (index == spanCount) {
                    index = 0;
                    group++;
                } else if (index > spanCount) {
                    index = size;
                    group++;
                }
            }
            if (index + getSpanSize(adapterPosition) > spanCount) {
                group++;
            }
            return group;
        }

        /**
         * This stub ignores the flag, while the library caches computed span indices when it is
         * enabled.
         */
        public void setSpanIndexCacheEnabled(boolean cacheSpanIndices) {
        }
    }

    public static final class DefaultSpanSizeLookup extends SpanSizeLookup {
        @Override
        public int getSpanSize(int position) {
            return 1;
        }

        @Override
        public int getSpanIndex(int position, int spanCount) {
            return position % spanCount;
        }
    }
}
