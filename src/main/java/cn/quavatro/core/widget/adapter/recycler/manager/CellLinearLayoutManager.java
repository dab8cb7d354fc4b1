/*
 * Linear layout for cell lists that keeps the stock constructors and layout, changing only error
 * handling and animation.
 */
package cn.quavatro.core.widget.adapter.recycler.manager;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager for cell lists: an inconsistent adapter during layout or prefetch is
 * logged instead of crashing, and predictive animations are off.
 */
public class CellLinearLayoutManager extends LinearLayoutManager {

    public CellLinearLayoutManager(Context context) {
        super(context);
    }

    public CellLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // An IndexOutOfBoundsException from the stock layout is printed and ends this layout
            // pass without reaching the caller.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭预测性动画
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Returning false means the stock layout does one plain pass on adapter changes rather
        // than the pre- and post-layout passes that predictive animations need.
        return false;
    }

    @Override
    public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state, LayoutPrefetchRegistry layoutPrefetchRegistry) {
        try {
            super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
