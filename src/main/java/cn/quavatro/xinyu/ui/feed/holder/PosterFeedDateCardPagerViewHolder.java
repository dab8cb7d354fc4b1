/*
 * Binds a horizontal card pager of dated poster items to its toolbar buttons and date display. The
 * constructor routes clicks from up to five buttons to this holder, then pages are laid out with a
 * custom transformer. When the page changes, the date view takes the current item's date. The
 * first non-empty data load asks the host to show a guide. Clicks dispatch to settings, date
 * picking, or save, share and export of the current card.
 */
package cn.quavatro.xinyu.ui.feed.holder;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.viewpager2.widget.ViewPager2;

import app.nav.FragmentLauncher;
import app.toast.Alerts;
import app.ui.host.ViewHost;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.poster.PosterFeedDateBean;
import cn.quavatro.xinyu.module.widget.date.DateView;
import cn.quavatro.xinyu.ui.adapter.PosterFeedCardAdapter;
import cn.quavatro.xinyu.ui.holder.poster.CardPagerViewHolder;
import cn.quavatro.xinyu.ui.holder.poster.transformer.PosterCustomTransformer2;

import java.util.List;

import app.presenter.DataPresenter;

public class PosterFeedDateCardPagerViewHolder extends CardPagerViewHolder<PosterFeedCardAdapter> {

    public DateView dateView;

    public boolean guideShown = false;

    public PosterFeedDateCardPagerViewHolder(ViewHost viewHost, DataPresenter presenter) {
        super(viewHost, presenter);
        dateView = viewHost.findViewById(R.id.id_date_view);
        // Any id missing from this layout is skipped, so the holder works with layouts that omit
        // some buttons.
        int[] ids = new int[]{R.id.id_btn_download, R.id.id_btn_edit, R.id.id_btn_share, R.id.id_date_picker, R.id.id_btn_setting};
        for (int id : ids){
            View view = viewHost.findViewById(id);
            if(view == null){
                continue;
            }
            view.setOnClickListener(this);
        }
    }

    @Override
    public PosterFeedCardAdapter createAdapter(Bundle savedInstanceState) {
        return new PosterFeedCardAdapter();
    }

    @Override
    public void setupViewPager(ViewPager2 viewPager, PosterFeedCardAdapter adapter) {
        viewPager.setPageTransformer(new PosterCustomTransformer2());
        // Keeps up to three pages on each side created, so neighbouring cards stay laid out for
        // the transformer.
        viewPager.setOffscreenPageLimit(3);
    }


    // Shows the guide once, the first time data arrives
    @Override
    public void onDataLoaded(String source, boolean options, boolean fullData, List oldData, List newData) {
        super.onDataLoaded(source, options, fullData, oldData, newData);
        // Requires both the options flag and a non-empty list; a null or empty first load leaves
        // guideShown false so a later load can still trigger it.
        if(options && !guideShown){
            if(newData != null && newData.size() > 0){
                guideShown = true;
                getHost().onViewAction(null, "guide_view", null);
            }
        }
    }

    @Override
    public void onPageSelected(int fromPosition) {
        super.onPageSelected(fromPosition);
        Object object = getCurrentData();
        // Items that are not date beans leave the date view unchanged.
        if(object != null && object instanceof PosterFeedDateBean){
            dateView.setTimestamp(((PosterFeedDateBean)object).getDate());
        }
    }

    @Override
    public void onItemClick(View view, Object item) {
        // Settings and the date picker work before any data arrives; the remaining buttons need a
        // current item.
        if(R.id.id_btn_setting == view.getId()){
            FragmentLauncher.openHeartySettingPage(view.getContext(), view);
            return;
        }
        if(R.id.id_date_picker == view.getId()){
            // The current timestamp is passed to the host as a decimal string.
            getHost().onViewAction(view, "date", dateView.getTimestamp() + "");
            return;
        }
        if(item == null ){
            Alerts.showWarning(null, R.string.string_msg_wait_data_loaded, Toast.LENGTH_SHORT);
            return;
        }
        switch (view.getId()){
            case R.id.id_btn_download: saveCard(view.getContext());break;
            case R.id.id_btn_share: shareCard(view.getContext());break;
            case R.id.id_btn_edit: exportCard(view.getContext());break;
        }
    }
}
