/*
 * Feeds a pager with one page per DataViewBean from a shared list. Each position maps to a bean,
 * whose fragment comes from createFragment and receives the bean under the "data" argument key.
 * The bean's name becomes the page title. Only the page currently shown is resumed.
 */
package cn.quavatro.dataview.adapter;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.dataview.DataViewFragment;
import cn.quavatro.dataview.ItemDataViewFragment;

import java.util.ArrayList;
import java.util.List;

public class DataViewFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    public List<DataViewBean> items;

    public DataViewFragmentStatePagerAdapter(FragmentManager fm, List<DataViewBean> list) {
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // A null list becomes an empty one, so getCount and the lookups below work on a real list.
        if (list == null) {
            items       = new ArrayList<>();
        } else {
            items = list;
        }
    }

    public List<DataViewBean> getItems() {
        return items;
    }

    public int indexOf(Object object) {
        return items.indexOf(object);
    }

    /**
     * 子类继承并重写此方法创建自己的 Fragment
     */
    public DataViewFragment createFragment(Bundle bundle){
        return new ItemDataViewFragment();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Wraps the position into the list range, e.g. position 7 with 5 items reads item 2.
        position=position % items.size();

        DataViewBean bean=items.get(position);
        // A null or invalid bean still gets a page, as a blank Fragment, so the pager keeps one
        // page per position.
        if(bean==null || !bean.isValid()){
            return new Fragment();
        }
        Bundle bundle = new Bundle();
        // The bundle is handed to createFragment before the bean is put in, then set as the
        // fragment's arguments.
        DataViewFragment fragment=createFragment(bundle);
        bundle.putSerializable("data", bean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Negative positions and an empty list give no title; other positions wrap the same way as
        // in getItem.
        if(position < 0 || getCount()< 1){
            return null;
        }
        DataViewBean bean = items.get(position % items.size());
        return bean == null ? null : bean.getName();
    }
}
