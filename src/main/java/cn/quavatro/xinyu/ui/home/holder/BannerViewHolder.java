/*
 * Drives the home banner carousel. It first shows banners from a local cache, or a built-in
 * single-banner fallback, and then asks the server for banners using the cached config version. A
 * successful reply replaces the adapter's items in place, resizes the worm indicator and is
 * written back to the cache under the same key. onDestory detaches the indicator and adapter and
 * nulls both views, which is why the network callback checks them before use.
 */
package cn.quavatro.xinyu.ui.home.holder;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.base.bean.banner.BannerItemBean;
import cn.quavatro.base.core.log.ELog;
import cn.quavatro.base.core.net.NetWork;
import cn.quavatro.base.widget.loopview.adapter.BannerPagerAdapter;
import cn.quavatro.base.widget.loopview.adapter.LoopPagerAdapter;
import cn.quavatro.base.widget.loopview.indicator.WormIndicatorView;
import cn.quavatro.base.widget.loopview.view.LoopViewPager;
import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.api.AppApi;
import cn.quavatro.xinyu.module.bean.ConfigBean;
import cn.quavatro.xinyu.ui.holder.BaseViewHolder;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BannerViewHolder extends BaseViewHolder {
    private LoopViewPager mViewPager;
    private WormIndicatorView mIndicator;


    /**
     * Both constructors look up the same two view ids, from a view tree or from an activity, and
     * then set up the pager.
     */
    public BannerViewHolder(View parent) {
        mViewPager = parent.findViewById(R.id.viewPager);
        mIndicator = parent.findViewById(R.id.indicator);
        onInitView();
    }

    public BannerViewHolder(Activity parent) {
        mViewPager =  parent.findViewById(R.id.viewPager);
        mIndicator = parent.findViewById(R.id.indicator);
        onInitView();
    }

    @Override
    protected void onInitView() {
        mViewPager.setMZEffectStatus(true);
        // Every page is drawn at 99 percent height, whatever its scroll position.
        mViewPager.setPageTransformer(false, (page, position) -> page.setScaleY(0.99f));
        mIndicator.bindViewPager(mViewPager);
        // An adapter is attached up front because onNext only updates an existing adapter and
        // skips the update when getAdapter returns null.
        mViewPager.setAdapter(new BannerAdapter(null));
    }

    @Override
    protected void onInitData() {
        ConfigBean<ArrayList<BannerItemBean>> banner;
        try{
            // The cached value is cast without a check, and any exception while reading or casting
            // counts as a cache miss.
            banner = (ConfigBean<ArrayList<BannerItemBean>>) App.get().getCache().get("home_banner");
        }catch (Exception e){
            banner = null;
        }
        // A missing or invalid cache gives one built-in banner with version 0, and that version is
        // what the request below sends.
        if(banner == null || !banner.isValid()){
            banner = new ConfigBean<>();
            ArrayList<BannerItemBean> items = new ArrayList<>();
            BannerItemBean bannerItemBean = new BannerItemBean("", "https://wx2.sinaimg.cn/mw690/007EZMydly1ggjn414dwij30mc0anan3.jpg");
            bannerItemBean.setUrl("/template/36");
            items.add(bannerItemBean);
            banner.setV(0);
            banner.setData(items);
        }
        // The indicator is sized to the item count, or zero for null data, before the pager
        // receives the items.
        mIndicator.initWormView(banner.getData() == null ? 0 : banner.getData().size(), 0);
        mViewPager.updateDatas(banner.getData());
        NetWork.getApi(AppApi.class)
                .getRecommendBanner(banner.getV())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResultModel<ConfigBean<ArrayList<BannerItemBean>>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ResultModel<ConfigBean<ArrayList<BannerItemBean>>> result) {
                        ELog.w("onNext:" + result);
                        // Only code 0 with valid data is applied; other replies and errors leave
                        // the cached or fallback banners on screen.
                        if(result.getCode() == 0 && result.getData() != null && result.getData().isValid()) {
                            ELog.w("onNext:" + result.getData().getData().size());
                            // Both views are null once onDestory has run, and the reply can arrive
                            // after that.
                            if (mIndicator != null && mViewPager != null) {
                                LoopPagerAdapter adapter = mViewPager.getAdapter();
                                if (adapter != null) {
                                    mIndicator.initWormView(result.getData().getData() == null ? 0 : result.getData().getData().size(), 0);
                                    adapter.getDatas().clear();
                                    adapter.getDatas().addAll(result.getData().getData());
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            // Saving the reply lets the next onInitData show these banners first
                            // and send their version with its request.
                            App.get().getCache().setAsync("home_banner", (Serializable) result.getData(), 0, null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ELog.e("onError:" + e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    @Override
    protected void onDestory() {
        if (mViewPager != null) {
            // Detaching the indicator and the adapter before the fields are nulled stops the pager
            // from calling back into them.
            mViewPager.removeOnPageChangeListener(mIndicator);
            mViewPager.setAdapter(null);
        }
        mViewPager = null;
        mIndicator = null;
    }

    public static class BannerAdapter extends BannerPagerAdapter {

        public BannerAdapter(List<BannerItemBean> datas) {
            super(datas);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, String type) {
            return new ViewHolder(getLayoutInflater().inflate(R.layout.item_fresco_image, parent, false));
        }
    }

}
