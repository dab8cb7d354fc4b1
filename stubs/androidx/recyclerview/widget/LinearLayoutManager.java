// Stand-in for androidx.recyclerview's LinearLayoutManager: items one after another in a vertical or
// horizontal list (see FlowLayoutManager for the placement and scrolling).
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;

public class LinearLayoutManager extends FlowLayoutManager {

    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        setOrientation(orientation);
        setReverseLayout(reverseLayout);
    }

    public LinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this(context);
    }

    @Override
    void computeNext(RecyclerView.Recycler recycler, int crossSize) {
        int position = mComputed;
        RecyclerView.ViewHolder holder = recycler.getViewHolderForPosition(position);
        int size = measureItem(holder, crossSize);
        int start = nextStart();
        setBox(position, start, start + size, 0, crossSize, size, position);
    }

    @Override
    int nextStart() {
        return mComputed == 0 ? 0 : mEnd[mComputed - 1];
    }

    public int findFirstVisibleItemPosition() {
        return findVisible(true, false, -1);
    }

    public int findFirstCompletelyVisibleItemPosition() {
        return findVisible(true, true, -1);
    }

    public int findLastVisibleItemPosition() {
        return findVisible(false, false, -1);
    }

    public int findLastCompletelyVisibleItemPosition() {
        return findVisible(false, true, -1);
    }
}
