/*
 * Builds the adapter for the ViewPager base: createAdapter makes a PageFragmentAdapter on the
 * child fragment manager and lets the subclass add its page entries before the pager receives it.
 */
package cn.quavatro.xinyu.module.drawing.fragment;

import app.drawing2.Layer;

import cn.quavatro.xinyu.module.drawing.adapter.PageFragmentAdapter;

import java.util.List;

public abstract class BottomLayerPageFragment<T extends Layer> extends BottomLayerViewPager2ExtendFragment<T> {

    @Override
    public PageFragmentAdapter createAdapter() {
        PageFragmentAdapter adapter = new PageFragmentAdapter(getChildFragmentManager());
        setupPages(adapter.getPages());
        return adapter;
    }

    public abstract void setupPages(List<PageFragmentAdapter.PageInfo> list);
}
