/*
 * Vertical grid layout manager whose span sizes come from each cell's weight, read through the
 * adapter. GodSpanSizeLookup holds the adapter weakly and converts a weight into columns. Layout
 * and prefetch catch specific exceptions, and predictive item animations are turned off.
 */
package cn.quavatro.base.core.adapter.recycler.widget;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.base.core.adapter.recycler.GodRecyclerAdapter;
import cn.quavatro.base.core.adapter.recycler.cell.BaseGodRecyclerItemCell;

import java.lang.ref.WeakReference;

public class GridLayoutManager extends androidx.recyclerview.widget.GridLayoutManager{

    /**
     * Creates a vertical GridLayoutManager
     *
     * @param context   Current context, will be used to access resources.
     * @param spanCount The number of columns in the grid
     * @param adapter   The adapter which receives span weight metric from.
     */
    public GridLayoutManager(Context context, int spanCount,GodRecyclerAdapter adapter) {
        super(context,spanCount);
        setSpanSizeLookup(new GodSpanSizeLookup(adapter,spanCount));
    }



    /**
     * 按单元权重计算所占列数
     */
    public static class GodSpanSizeLookup extends SpanSizeLookup{

        private int spanCount;
        /**
         * Held weakly so the lookup does not keep the adapter alive; once the adapter is
         * collected, every item spans the full row.
         */
        WeakReference<GodRecyclerAdapter> reference=null;

        public GodSpanSizeLookup(GodRecyclerAdapter adapter ,int spanCount){
            this.reference=new WeakReference<>(adapter);
            this.spanCount=spanCount;
        }

        @Override
        public int getSpanSize(int position) {
            GodRecyclerAdapter adapter=reference==null?null:reference.get();
            // columns = spanCount * weight / 300 in integer math; with 4 columns, weight 150 gives
            // 2, weight 100 gives 1 (400/300), and weight 300 gives 4.
            return adapter==null?spanCount:spanCount*adapter.getCellSpanWeight(position)/BaseGodRecyclerItemCell.DEFAULT_SPAN_WEIGHT;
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
       }
    }


}
