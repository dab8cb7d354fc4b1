/*
 * Supplies a ViewPager with one DataViewFragment per DataViewBean in a list, handing each bean to
 * its fragment as the "data" argument and showing the bean's name as the page title. getItem and
 * getPageTitle reduce the position modulo the list size, so a position past the end wraps back to
 * the start, while getCount reports the plain size. The list passed in is held by reference, not
 * copied.
 */
package cn.quavatro.base.module.dataview.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cn.quavatro.base.module.dataview.DataViewFragment;
import cn.quavatro.base.module.dataview.bean.DataViewBean;

import java.util.ArrayList;
import java.util.List;

public class DataViewFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<DataViewBean> mDataViewBeans;
    public List<DataViewBean> getDataViewBeans() {
        return mDataViewBeans;
    }

    /**
     * A null list becomes an empty one, so getCount returns 0 instead of throwing.
     */
    public DataViewFragmentPagerAdapter(FragmentManager fm, List<DataViewBean> dataViewBeans) {
        super(fm);
        if (dataViewBeans == null){
            this.mDataViewBeans = new ArrayList<>();
        }else {
            this.mDataViewBeans = dataViewBeans;
        }
    }

    /**
     * 根据 Fragment 或 Item 获取 ViewPager 的位置
     * 如果为轮播则返回原集合的真实位置
     */
    public int getViewPos(Object object) {
        // Returns -1 when no element matches; matching goes through List.indexOf and therefore
        // through the equals of the objects being compared.
        return mDataViewBeans.indexOf(object);
    }

    @Override
    public Fragment getItem(int position) {
        // Wraps the position, e.g. with 3 beans position 4 becomes index 1.
        position = position % mDataViewBeans.size();
        DataViewBean bean = mDataViewBeans.get(position);
        // A null bean, or one without a path, yields an empty placeholder fragment.
        if (bean==null || !bean.isValid()){
            return new Fragment();
        }
        // A subclass can override getDataViewFragment to supply its own DataViewFragment subtype,
        // which still receives the bundle below.
        DataViewFragment fragment = getDataViewFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data",bean);
        fragment.setArguments(bundle);
        return fragment;
    }

    public DataViewFragment getDataViewFragment() {
        return new DataViewFragment();
    }

    @Override
    public int getCount() {
        return mDataViewBeans.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Uses the same wrap as getItem; a null bean gives a null title.
        DataViewBean bean = mDataViewBeans.get(position % mDataViewBeans.size());
        return bean == null ? null : bean.getName();
    }

}
