package cn.quavatro.core.bean.banner;

import cn.quavatro.base.bean.banner.BannerItemBean;
import cn.quavatro.base.bean.common.BaseBean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The banners of a list row (BannerItemCell), shown as a looping pager.
 */
public class BannerBean extends BaseBean {

    @SerializedName("items")
    private ArrayList<BannerItemBean> itemBeans;

    public ArrayList<BannerItemBean> getItemBeans() {
        return itemBeans;
    }

    public void setItemBeans(ArrayList<BannerItemBean> itemBeans) {
        this.itemBeans = itemBeans;
    }

    /**
     * A row without banners is not shown.
     */
    @Override
    public boolean isValid() {
        return itemBeans != null && !itemBeans.isEmpty();
    }
}
