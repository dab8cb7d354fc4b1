/*
 * Grid layout for cell lists in which each item's column count comes from its cell weight, looked
 * up through the adapter by CellSpanSizeLookup. Index errors during layout and argument errors
 * during prefetch are printed instead of thrown, and predictive item animations are turned off.
 */
package cn.quavatro.core.widget.adapter.recycler.manager;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.core.widget.adapter.recycler.ItemCellRecyclerAdapter;

import java.lang.ref.WeakReference;

/**
 * Grid for cell lists: each item takes columns in proportion to its cell's span weight, so a
 * weight of DEFAULT_SPAN_WEIGHT fills the row.
 */
public class CellGridLayoutManager extends GridLayoutManager {

    public CellGridLayoutManager(Context context, int spanCount, ItemCellRecyclerAdapter adapter) {
        super(context, spanCount);
        // The lookup keeps its own copy of spanCount, so its spans are worked out for the column
        // count given here.
        setSpanSizeLookup(new CellSpanSizeLookup(adapter, spanCount));
    }

    /**
     * 按单元权重计算所占列数
     */
    public static class CellSpanSizeLookup extends SpanSizeLookup {

        private final int spanCount;
        /**
         * Weak so the lookup does not keep the adapter alive.
         */
        private final WeakReference<ItemCellRecyclerAdapter> reference;

        public CellSpanSizeLookup(ItemCellRecyclerAdapter adapter, int spanCount) {
            this.reference = new WeakReference<>(adapter);
            this.spanCount = spanCount;
        }

        @Override
        public int getSpanSize(int position) {
            ItemCellRecyclerAdapter adapter = reference.get();
            // Once the adapter has been collected, every item fills the whole row.
            if (adapter == null) {
                return spanCount;
            }
            // Columns = spanCount * weight / 300, kept between 1 and spanCount.
            int span = spanCount * adapter.getSpanSize(position) / ItemCell.DEFAULT_SPAN_WEIGHT;
            // With spanCount 4, weight 150 gives 600 / 300 = 2 columns, weight 50 gives 200 / 300
            // = 0 by integer division and is raised to 1, and weight 600 gives 8 and is cut to 4.
            return Math.max(1, Math.min(spanCount, span));
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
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
