/*
 * ViewModel that holds the banner list as LiveData. Both accessors create it lazily under the same
 * lock, so an observer of getBanner also sees values later passed to setBanner.
 */
package cn.quavatro.xinyu.model;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import cn.quavatro.base.bean.banner.BannerItemBean;

import java.util.List;

public class DesignModel extends ViewModel {

    private MutableLiveData<List<BannerItemBean>> mBanner;

    private void loadBannerData() {

    }


    public synchronized void setBanner(List<BannerItemBean> banner) {
        if (mBanner == null) {
            mBanner = new MutableLiveData<>();
        }
        // postValue hands the list to the main thread, so setBanner can be called from a worker
        // thread.
        mBanner.postValue(banner);
    }

    public synchronized MutableLiveData<List<BannerItemBean>> getBanner() {
        if (mBanner == null) {
            mBanner = new MutableLiveData<>();
        }
        return mBanner;
    }
}
