/*
 * Renders a banner item as a looping view pager with a worm indicator that fills the whole row.
 * Binding resets the indicator and pages only when the index or the banner list has changed. The
 * holder starts auto-play when it is attached and stops it when detached. The last bound index
 * lives in currentPosition on the cell, so it is shared by every holder the cell creates.
 */
package cn.quavatro.core.component.cell;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import cn.quavatro.core.R;
import cn.quavatro.core.bean.banner.BannerBean;
import cn.quavatro.base.bean.banner.BannerItemBean;
import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.base.widget.loopview.indicator.WormIndicatorView;
import cn.quavatro.core.widget.loopview.LoopViewPager;
import cn.quavatro.core.widget.loopview.adapter.BannerPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class BannerItemCell extends ItemCell<BannerBean, BannerItemCell.ViewHolder> {
    /**
     * -1 marks that nothing has been bound yet, so the first bind of any non-negative index always
     * refreshes.
     */
    public int currentPosition=-1;
    @Override
    public void onBindViewHolder(BannerItemCell.ViewHolder holder, BannerBean item, int index) {
        // Skips rebinding the same index while the pager already shows the same banners, so the
        // indicator and page are not reset on every rebind.
        if(currentPosition==index && ViewHolder.getViewPager(holder).getAdapter()!=null && ViewHolder.getViewPager(holder).getAdapter().getCount()>0
                && ((BannerPagerAdapter) ViewHolder.getViewPager(holder).getAdapter()).getItems().equals(item.getItemBeans())){
            return;
        }
        // The index is recorded before refreshing, so the next bind of this index with equal
        // banners is skipped.
        currentPosition=index;
        //更新下标视图
        ViewHolder.getIndicator(holder).initWormView(item.getItemBeans() ==null?0: item.getItemBeans().size(), 0);
        //更新广告栏页项
        holder.updateBanners(item.getItemBeans());
    }

    @Override
    public ItemCell.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(parent, R.layout.cell_item_banner_view);
    }

    public  static class ViewHolder extends ItemCell.ViewHolder{
        public LoopViewPager viewPager;
        public WormIndicatorView indicator;
        public ViewHolder(@NonNull ViewGroup root, int layoutId) {
            super(inflate(root,layoutId));
            viewPager = itemView.findViewById(R.id.viewPager);
            indicator = itemView.findViewById(R.id.indicator);
            // The transformer ignores the scroll offset and only sets scaleY just below 1.
            viewPager.setPageTransformer(false, BannerItemCell.ViewHolder::scalePage);
            indicator.bindViewPager(viewPager);
            // Each holder starts with its own empty adapter, and updateBanners refills that
            // adapter's item list in place.
            viewPager.setAdapter(new BannerPagerAdapter());
        }

        public static WormIndicatorView getIndicator(BannerItemCell.ViewHolder holder) {
            return holder.indicator;
        }

        public static LoopViewPager getViewPager(BannerItemCell.ViewHolder holder) {
            return holder.viewPager;
        }

        public static void scalePage(View page, float pageScroll) {
            page.setScaleY(0.9999f);
        }

        @Override
        public void attached() {
            //开启轮播
            viewPager.getPlayHander().setPlaying(true);
            // After play resumes, the current item is selected again.
            if(viewPager.getCurrentItem()>-1)viewPager.setCurrentItem(viewPager.getCurrentItem());
            viewPager.requestLayout();
        }

        @Override
        public void detached() {
            //停止轮播
            viewPager.getPlayHander().setPlaying(false);
        }

        @Override
        public boolean isSpanFull(){
            return true;
        }

        public void updateBanners(ArrayList<BannerItemBean> lists){
            BannerPagerAdapter adapter= (BannerPagerAdapter) viewPager.getAdapter();
            if(adapter==null)return;
            List<BannerItemBean> banners=adapter.getItems();
            // The adapter's own list is cleared and refilled rather than replaced, so a null or
            // empty input leaves the pager empty.
            banners.clear();
            if(lists!=null && lists.size()>0){
                banners.addAll(lists);
            }
            adapter.notifyDataSetChanged();
            if(adapter.getCount()>0){
                // The start page is offset into the loop; for example, with 3 banners this selects
                // 20%3+20 = 22.
                viewPager.setCurrentItem(20%lists.size()+20);
            }
        }

    }
}
