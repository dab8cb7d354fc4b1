/*
 * Shows a banner bean as a looping pager with a worm indicator. The holder constructor sets up the
 * pager, its page transformer, the indicator and an empty adapter once. getModelView then pushes
 * the bean's item list into the indicator and the pager, skipping the work when the holder already
 * shows that list. attached and detached turn auto play on and off, so the carousel advances only
 * while the row is attached.
 */
package cn.quavatro.base.core.adapter.recycler.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import cn.quavatro.base.R;
import cn.quavatro.base.bean.banner.BannerBean;
import cn.quavatro.base.core.adapter.recycler.GodRecyclerAdapter;
import cn.quavatro.base.widget.loopview.adapter.BannerPagerAdapter;
import cn.quavatro.base.widget.loopview.indicator.WormIndicatorView;
import cn.quavatro.base.widget.loopview.view.LoopViewPager;

public class BannerItemCell extends  BaseGodRecyclerItemCell<BannerBean, BannerItemCell.ViewHolder>{

    /**
     * Position of the most recent full bind, shared by every holder of this cell instance; it
     * stays at -1 until the first bind gets past the skip check.
     */
    private int mLastPostion=-1;

    @Override
    public GodRecyclerAdapter.ViewHolder onCreateViewHolder(GodRecyclerAdapter adapter, Context context, Object holder, LayoutInflater layoutInflater, ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.cell_item_banner_view, parent, false);
        return new BannerItemCell.ViewHolder(view);
    }

    @Override
    protected void getModelView(GodRecyclerAdapter adapter, Context context, Object holder, BannerItemCell.ViewHolder cellHolder, BannerBean bean, int i, View view) {
        // Skips rebinding when this holder already shows this bean's item list and the pager already holds
        // data, so a repeat bind does not reset the carousel. Each holder remembers the list it last bound.
        if(cellHolder.boundItems==bean.getItemBeans()&&cellHolder.viewPager.getAdapter()!=null&&cellHolder.viewPager.getAdapter().getDatas()!=null&&cellHolder.viewPager.getAdapter().getDatas().size()>0){
            return;
        }
        mLastPostion=i;
        cellHolder.boundItems=bean.getItemBeans();
        // The indicator is sized before the pager data changes; a null list gives zero dots, and
        // index 0 is selected.
        cellHolder.indicator.initWormView(bean.getItemBeans()==null?0:bean.getItemBeans().size(),0);
        cellHolder.viewPager.updateDatas(bean.getItemBeans());
    }

    public static class ViewHolder extends GodRecyclerAdapter.ViewHolder {
        private LoopViewPager viewPager;
        private WormIndicatorView indicator;
        /**
         * Compared by reference, so a new list object with the same items still causes a full
         * rebind.
         */
        private Object boundItems;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            viewPager=itemView.findViewById(R.id.viewPager);
            indicator=itemView.findViewById(R.id.indicator);
            viewPager.setMZEffectStatus(true);
            // Every page gets height scale 0.99 whatever its position.
            viewPager.setPageTransformer(false, (page, position) -> page.setScaleY(0.99f));
            indicator.bindViewPager(viewPager);
            // The adapter starts with null data, so the first bind fails the data-size part of the
            // skip check and always binds.
            viewPager.setAdapter(new BannerPagerAdapter(null));
        }

        @Override
        public void attached() {
            viewPager.setAutoPlayStatus(true);
            if(viewPager.getCurrentItem()>-1)
                viewPager.setCurrentItem(viewPager.getCurrentItem());
            viewPager.requestLayout();
        }

        @Override
        public void detached() {
            // Auto play stops when the row is detached, so the pager does not keep turning pages
            // while it is off screen.
            viewPager.setAutoPlayStatus(false);
        }
    }
}
