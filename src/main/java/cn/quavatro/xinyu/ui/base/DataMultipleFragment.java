/*
 * Shows a ViewPager of data-view pages. initData builds six identical DataViewBean entries when
 * arguments exist and passes them to updateTabView. updateTabView installs a state pager adapter
 * over those entries and selects page 1. updateTabView relies on the pager looked up in initView,
 * and onDestroy clears that reference.
 */
package cn.quavatro.xinyu.ui.base;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import cn.quavatro.base.core.ui.fragment.BaseFragment;
import cn.quavatro.base.module.dataview.adapter.DataViewFragmentStatePagerAdapter;
import cn.quavatro.base.module.dataview.bean.DataViewBean;
import cn.quavatro.xinyu.R;

import java.util.ArrayList;
import java.util.List;

public class DataMultipleFragment extends BaseFragment {

    private ViewPager mViewPager;

    @Override
    protected void initView(ViewGroup container, Bundle savedInstanceState) {
        mView.findViewById(R.id.toolbar_layout);


        mViewPager = mView.findViewById(R.id.viewPager);



        mView.findViewById(R.id.right).setOnClickListener(v -> {

        });
    }

    @Override
    protected void initData() {
        // Without arguments no adapter is set, so the pager stays empty.
        if (getArguments() == null) return;


        List<DataViewBean> list = new ArrayList<>(6);
        for (int i = 0; i < 6; i++) {
            list.add(
                    new DataViewBean(
                            "TestTemplateFragment", "早安心语", "app/recommend/new",
                            new int[]{20, 101}, false, true,
                            "你还没有编辑过心语呢", "",
                            true, 2, 2
                    )
            );
        }

        updateTabView(list, 1);
    }


    /**
     * setCurrentItem with smooth scroll off jumps straight to the page; with the six entries from
     * initData, index 1 is the second page.
     */
    private void updateTabView(List<DataViewBean> list, int index) {
        mViewPager.setAdapter(new DataViewFragmentStatePagerAdapter(
                getChildFragmentManager(), list
        ));

        List<CharSequence> mTitle = new ArrayList<>();
        for (DataViewBean bean:list) {
            mTitle.add(bean.getName());
        }

        mViewPager.setCurrentItem(index, false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_data_multiple;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy so the fragment holds no pager reference after
        // destruction.
        mViewPager = null;
        super.onDestroy();
    }
}
