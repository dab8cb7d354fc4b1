/*
 * Builds a tabbed pager of copywriting topics from the "app_wenan" config and keeps a
 * MagicIndicator tab strip in step with the ViewPager. setPagerData filters and sorts the config
 * entries, turns each one into a page, then builds the tabs from the page names. Tab taps call
 * selectTab, and pager scroll callbacks are forwarded back to the indicator. The "right" button
 * opens the favorites list after a login check.
 */
package cn.quavatro.xinyu.ui.wenan;

import android.view.View;

import cn.quavatro.core.bean.user.UserToken;
import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.common.CommonDataViewActivity;
import cn.quavatro.xinyu.ui.common.fragment.BaseDataViewPagerFragment;
import cn.quavatro.xinyu.ui.user.authorize.UserAuthorizeActivity;

import com.google.gson.reflect.TypeToken;

import wenan.WenanItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.tabs.LineScaleTabAdapter;

import app.manager.ServiceLocator;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import resource.ClickGuard;

import config.ConfigReader;

public class WenanFragment extends BaseDataViewPagerFragment implements View.OnClickListener {

    /**
     * Tab strip found in bindViewPager; stays null until then, which is why the scroll callbacks
     * check it.
     */
    public MagicIndicator indicator;

    /**
     * Sorts by rank in descending order: for ranks 5 and 2, Integer.compare(2, 5) is negative, so
     * the rank-5 item comes first.
     */
    public static int compareByRank(WenanItem a, WenanItem b) {
        return Integer.compare(b.getRank(), a.getRank());
    }

    public void onPreCreate() {
    }

    /**
     * Login callback passed to UserAuthorizeActivity.checkLogin; it opens the favorites list only
     * when a non-null, valid token comes back.
     */
    public final void openFavorites(UserToken token) {
        if (token == null || !token.isValid()) {
            return;
        }
        CommonDataViewActivity.start(this.getActivity(), "文案收藏", new DataViewBean("app/wenan/favorite", "文案收藏", "app/wenan/favorite", new int[]{51}, false, true, true, 1, false, "当前未发现收藏的文案", "暂无更多收藏", 1));
    }

    public final void selectTab(int position) {
        viewPager.setCurrentItem(position, true);
    }

    @Override
    public void onClick(View v) {
        // Drops repeated taps that ClickGuard reports as too fast.
        if (ServiceLocator.get(ClickGuard.class).isFastClick()) {
            return;
        }
        if (v.getId() == R.id.right) {
            // 判断是否已经登录
            UserAuthorizeActivity.checkLogin(this.getActivity(), this::openFavorites);
        }
    }

    /**
     * This and the next two callbacks forward ViewPager events so the tab strip's indicator
     * follows swipes.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if (indicator != null) {
            indicator.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        if (indicator != null) {
            indicator.onPageSelected(position);
        }
    }

    @Override
    public void initViews(View root) {
        super.initViews(root);
    }

    @Override
    public void setCurrentPage(int position) {
        indicator.onPageSelected(position);
        super.setCurrentPage(position);
    }

    @Override
    public void setPagerData(List<DataViewBean> data) {

        // Pages come only from the "app_wenan" config entries; a missing config gives an empty
        // list and so no tabs.
        List<WenanItem> wenanItems = ConfigReader.read("app_wenan", new TypeToken<List<WenanItem>>() {
        }.getType());
        if (wenanItems == null) {
            wenanItems = new ArrayList<>();
        }
        Iterator<WenanItem> iterator = wenanItems.iterator();
        while (iterator.hasNext()) {
            WenanItem item = iterator.next();
            // Removes, through the iterator, every entry whose lang is not 1, so the loop avoids
            // ConcurrentModificationException.
            if (item.getLang() != 1) {
                iterator.remove();
            }
        }
        Collections.sort(wenanItems, WenanFragment::compareByRank);
        data = new ArrayList<>();
        // Index of the first selected entry after sorting; with [A, B(selected), C(selected)] it
        // ends at 1, and it stays -1 if none is selected.
        int position = -1;
        int index = 0;
        for (WenanItem item : wenanItems) {
            if (item.isSelected() && position < 0) {
                position = index;
            }
            data.add(new DataViewBean(item.getUrl(), item.getName(), item.getUrl(), new int[]{51}, true, true, true, 1, false, "当前专题暂无推荐", "暂无更多推荐", 1));
            index++;
        }

        // Pages go to the base class first so the pager holds them before the tabs are built and
        // an item is selected.
        super.setPagerData(data);

        List<String> titles = new ArrayList<>();
        for (DataViewBean bean : data) {
            titles.add(bean.getName());
        }
        // Falls back to the application context when the fragment is not attached.
        CommonNavigator commonNavigator = new CommonNavigator(getContext() == null ? App.getInstance2().getApplicationContext() : getContext());
        commonNavigator.setAdapter(new LineScaleTabAdapter(titles, this::selectTab));
        indicator.setNavigator(commonNavigator);
        // Opens the first selected topic, or page 0 when none is selected.
        viewPager.setCurrentItem(position < 0 ? 0 : position);
    }

    @Override
    public void bindViewPager(View root) {
        super.bindViewPager(root);

        indicator = root.findViewById(R.id.tabLayout);

        // bind click
        root.findViewById(R.id.right).setOnClickListener(this);
    }

}
