/*
 * Holds the banner items that Gson reads from the JSON key "items", and counts as valid only when
 * that list has at least one entry.
 */
package cn.quavatro.base.bean.banner;

import cn.quavatro.base.bean.common.BaseBean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Banner数据封装
 */

public class BannerBean extends BaseBean {
    //Banner数据集

    @SerializedName(value = "items")
    List<BannerItemBean> mItemBeans;

    public List<BannerItemBean> getItemBeans() {
        return mItemBeans;
    }

    public void setItemBeans(List<BannerItemBean> itemBeans) {
        this.mItemBeans = itemBeans;
    }

    /**
     * A null list and an empty one are treated alike, so "items": [] is as invalid as a missing
     * key.
     */
    @Override
    public boolean isValid() {
        return mItemBeans != null && mItemBeans.size() > 0;
    }

    @Override
    public String toString() {
        return "BannerBean{" +
                "mItemBeans=" + mItemBeans +
                '}';
    }
}
