/*
 * Pages poster cards through a ViewPager2 using a PosterCardFillerAdapter, whose ResourceGroups
 * filler config serves as this holder's filter. The filter getter and setter delegate straight to
 * the adapter, and setupViewPager applies the custom page transformer and offscreen limit.
 */
package cn.quavatro.xinyu.ui.holder.poster;

import android.os.Bundle;

import androidx.viewpager2.widget.ViewPager2;

import cn.quavatro.xinyu.ui.adapter.PosterCardFillerAdapter;
import cn.quavatro.xinyu.ui.holder.poster.transformer.PosterCustomTransformer2;

import resource.ResourceGroups;

import app.ui.host.ViewHost;

import app.presenter.DataPresenter;

public class CardFilterViewPagerHolder extends CardPagerViewHolder<PosterCardFillerAdapter> {

    public CardFilterViewPagerHolder(ViewHost host, DataPresenter presenter) {
        super(host, presenter);
    }

    /**
     * The adapter from getAdapter() must already exist when super returns, because the filter is
     * applied to it immediately.
     */
    public CardFilterViewPagerHolder(ViewHost host, DataPresenter presenter, ResourceGroups filter) {
        super(host, presenter);
        getAdapter().setFillerConfig(filter);
    }

    public ResourceGroups getFilter() {
        return getAdapter().getFillerConfig();
    }

    public void setFilter(ResourceGroups filter) {
        getAdapter().setFillerConfig(filter);
    }

    @Override
    public PosterCardFillerAdapter createAdapter(Bundle bundle) {
        return new PosterCardFillerAdapter();
    }

    @Override
    public void setupViewPager(ViewPager2 pager, PosterCardFillerAdapter adapter) {
        pager.setPageTransformer(new PosterCustomTransformer2());
        // ViewPager2 keeps up to three pages on each side of the current one created and laid out.
        pager.setOffscreenPageLimit(3);
    }
}
