/*
 * Shows a swipeable pager of data views built from a bean list passed in the fragment arguments.
 * initViews binds the pager and installs the adapter, and initData jumps to the requested start
 * index. The save and restore hooks keep the selected page across state changes and fall back to
 * that start index.
 */
package cn.quavatro.xinyu.ui.common.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import cn.quavatro.core.app.base.BaseFragment;
import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.xinyu.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class BaseDataViewPagerFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    public ViewPager viewPager;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_bucket_page;
    }

    @Override
    public void initViews(View view) {
        bindViewPager(view);
        List<DataViewBean> beans = null;
        try{
            // Missing arguments, or a value that is not a list, end in the catch, so beans stays
            // null and no adapter is set.
            beans = (List<DataViewBean>) getArguments().getSerializable("data");
        }
        catch (Exception e){}
        setPagerData(beans);
    }

    @Override
    public void initData() {
        if(getArguments() != null) setCurrentPage(getArguments().getInt("index" , 0));
    }

    @Override
    public boolean onSaveState(Bundle data, HashMap<String, Serializable> transit) {
        // The position is saved under its own key, so a restore can tell it apart from the initial
        // "index" argument; for example, a saved 3 wins over an argument index of 1.
        data.putInt("pager_index" , viewPager.getCurrentItem());
        return true;
    }

    @Override
    public boolean onRestoreState(Bundle data, HashMap<String, Serializable> transit) {
        setCurrentPage(data.getInt("pager_index" , getArguments() != null ? getArguments().getInt("index", 0) : 0));
        return true;
    }

    public void setCurrentPage(int page) {
        // Passing false jumps straight to the page without the swipe animation.
        viewPager.setCurrentItem(page,false);
    }

    public void setPagerData(List<DataViewBean> beans){
        if(beans == null) return;
        viewPager.setAdapter(new BaseDataViewFragmentStatePagerAdapter(getChildFragmentManager(),beans));
    }

    public void bindViewPager(View view) {
        viewPager = view.findViewById(R.id.viewPager);
        // Removing the listener first keeps it registered only once, even if this method runs
        // again on the same pager.
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
