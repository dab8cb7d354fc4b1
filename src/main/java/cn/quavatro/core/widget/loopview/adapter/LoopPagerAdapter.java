package cn.quavatro.core.widget.loopview.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import cn.quavatro.core.widget.adapter.viewpager.CachePagerAdapter;

/**
 * Pager adapter whose pages go round without end: page p shows item p % size, so a pager can
 * start far from 0 and scroll both ways.
 */
public abstract class LoopPagerAdapter<T, VH extends CachePagerAdapter.Holder> extends CachePagerAdapter<T, VH> {

    /**
     * Pages offered for a non-empty list; far more than anyone scrolls.
     */
    public static final int LOOP_COUNT = 100000;

    @Override
    public int getCount() {
        return items.isEmpty() ? 0 : LOOP_COUNT;
    }

    public int getRealCount() {
        return items.size();
    }

    @Override
    public int getRealPosition(int position) {
        return items.isEmpty() ? 0 : position % items.size();
    }

    @Override
    public final VH onCreateHolder(LayoutInflater inflater, ViewGroup container, String viewType) {
        return onCreateViewHolder(inflater, container, viewType);
    }

    @Override
    public final void onBindHolder(VH holder, T data, int realPosition) {
        bindItem(holder, data, realPosition);
    }

    public abstract VH onCreateViewHolder(LayoutInflater inflater, ViewGroup container, String viewType);

    public abstract void bindItem(VH holder, T item, int position);
}
