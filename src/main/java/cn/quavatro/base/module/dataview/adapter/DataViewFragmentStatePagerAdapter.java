/*
 * Same bean-to-fragment mapping as DataViewFragmentPagerAdapter, but built on
 * FragmentStatePagerAdapter, which destroys fragments that leave the pager and keeps only their
 * saved state. Positions are wrapped modulo the list size in getItem and getPageTitle, each page
 * fragment gets its bean under the "data" key, and the bean's name is the page title.
 */
package cn.quavatro.base.module.dataview.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import cn.quavatro.base.module.dataview.DataViewFragment;
import cn.quavatro.base.module.dataview.bean.DataViewBean;

import java.util.ArrayList;
import java.util.List;

public class DataViewFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    private List<DataViewBean> mDataViewBeans;
    public List<DataViewBean> getDataViewBeans() {
        return mDataViewBeans;
    }

    /**
     * A null list is swapped for an empty one so getCount gives 0; a non-null list is kept by
     * reference.
     */
    public DataViewFragmentStatePagerAdapter(FragmentManager fm, List<DataViewBean> dataViewBeans) {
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
        // Gives -1 when nothing in the list matches the argument.
        return mDataViewBeans.indexOf(object);
    }

    @Override
    public Fragment getItem(int position) {
        // With 4 beans, position 9 maps to index 1.
        position = position % mDataViewBeans.size();
        DataViewBean bean = mDataViewBeans.get(position);
        // A bean without a path gives an empty fragment for this page.
        if (bean==null || !bean.isValid()){
            return new Fragment();
        }
        // Goes through the overridable factory so a subclass can return another DataViewFragment
        // type.
        Fragment fragment = getDataViewFragment();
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
        // A null entry yields a null title instead of throwing.
        DataViewBean bean = mDataViewBeans.get(position % mDataViewBeans.size());
        return bean == null ? null : bean.getName();
    }

}
