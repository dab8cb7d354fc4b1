/*
 * Layer-bound bottom panel that pairs a TabLayout with a ViewPager2 through a TabMediator. Each
 * initView builds a new TabFragmentPagerAdapter from the subclass's page resolver and lets the
 * subclass fill the adapter's tab list. It then releases any earlier mediator and creates a new
 * one for the current adapter. A positive "index" argument is applied by a posted call once setup
 * is done.
 */
package cn.quavatro.xinyu.module.drawing.fragment;

import android.os.BaseBundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import app.drawing2.Layer;
import app.util.Resolver;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.widget.tab.TabFragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

import app.core.NotificationHelper;

import tabs.ResourceTab;
import tabs.TabMediator;

public abstract class BottomLayerViewPager2Fragment<T extends Layer> extends BottomLayerFragment<T> {

    public TabMediator helper;

    @Override
    public void initView(View view) {
        view.findViewById(R.id.close).setOnClickListener(this);
        TabFragmentPagerAdapter adapter = createPagerAdapter();
        setupTabs(adapter.getItems());
        if (this.helper != null) {
            this.helper.release();
        }
        this.helper = new TabMediator((TabLayout) view.findViewById(R.id.tab), (ViewPager2) view.findViewById(R.id.viewPager), adapter);
        helper.getViewPager().setSaveEnabled(false);
        int index = getIndex();
        // Index 0 needs no post, because a newly set up pager already shows its first page.
        if (index > 0) {
            NotificationHelper.getInstance().getHandler().post(() -> selectIndex(index));
        }
    }

    public int getIndex() {
        BaseBundle arguments = getArguments();
        return arguments != null ? arguments.getInt("index", 0) : 0;
    }

    public final void selectIndex(int index) {
        try {
            if (this.helper != null) {
                // The pager is read through the current mediator, so a post made before a rebuild
                // still acts on the newest pager.
                this.helper.getViewPager().setCurrentItem(index, false);
            }
        } catch (Exception e) {
        }
    }

    public TabFragmentPagerAdapter createPagerAdapter() {
        return new TabFragmentPagerAdapter(this, createPages());
    }

    public abstract void setupTabs(List<ResourceTab> list);

    public abstract Resolver<ResourceTab, Fragment> createPages();

    @Override
    public void onDestroy() {
        if (this.helper != null) {
        	this.helper.release();
        }
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.drawing_bottom_fragment_view_pager_2;
    }
}
