/*
 * Supplies the pages of a data-view pager, passing the fragment manager and bean list to the
 * parent adapter and choosing only the fragment type. createFragment returns a new
 * BaseDataViewFragment on each call and does not read the args bundle itself.
 */
package cn.quavatro.xinyu.ui.common.fragment;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.dataview.DataViewFragment;
import cn.quavatro.dataview.adapter.DataViewFragmentStatePagerAdapter;
import cn.quavatro.xinyu.ui.common.BaseDataViewFragment;

import java.util.List;

public class BaseDataViewFragmentStatePagerAdapter extends DataViewFragmentStatePagerAdapter {

    public BaseDataViewFragmentStatePagerAdapter(FragmentManager manager, List<DataViewBean> beans) {
        super(manager, beans);
    }

    @Override
    public DataViewFragment createFragment(Bundle args) {
        return new BaseDataViewFragment();
    }
}
