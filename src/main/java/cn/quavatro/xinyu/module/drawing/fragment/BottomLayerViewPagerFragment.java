/*
 * Layer-bound bottom panel with a NavigationTabStrip above a classic ViewPager. createView asks
 * the subclass for a PagerAdapter and copies its page titles into the strip. It then attaches the
 * adapter and the strip to the pager, and posts selectTab so the tab named by the "index" argument
 * is chosen afterwards. onDestroy lets an adapter that implements Releasable free its resources,
 * detaches it and drops both views.
 */
package cn.quavatro.xinyu.module.drawing.fragment;

import android.os.BaseBundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.drawing2.Layer;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.common.widget.NavigationTabStrip;

import app.core.NotificationHelper;

public abstract class BottomLayerViewPagerFragment<T extends Layer> extends BottomLayerFragment<T> {

    public ViewPager viewPager;
    public NavigationTabStrip tabStrip;

    /**
     * The tab is selected through the strip rather than the pager, with true as the second
     * argument. Exceptions are caught and ignored, and nothing happens once onDestroy has cleared
     * the strip.
     */
    private void selectTab() {
        try {
            if (this.tabStrip != null) {
                this.tabStrip.setTabIndex(getIndex(), true);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void initView(View view) {
        view.findViewById(R.id.close).setOnClickListener(this);
    }

    public int getIndex() {
        BaseBundle arguments = getArguments();
        return arguments != null ? arguments.getInt("index", 0) : 0;
    }


    @Override
    public void onDestroy() {
        if (this.viewPager != null) {
            if (this.viewPager.getAdapter() instanceof Releasable) {
                ((Releasable) this.viewPager.getAdapter()).release();
            }
            this.viewPager.setAdapter(null);
        }
        this.viewPager = null;
        this.tabStrip = null;
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.drawing_bottom_fragment_view_pager;
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        View view = super.createView(inflater, container);
        PagerAdapter adapter = createAdapter();
        int count = adapter.getCount();
        String[] titles = new String[count];
        for (int i = 0; i < count; i++) {
            // Each title is cast to String, so getPageTitle must return a String or null; any
            // other CharSequence type throws ClassCastException here.
            titles[i] = (String) adapter.getPageTitle(i);
        }
        tabStrip = view.findViewById(R.id.tab);
        tabStrip.setTitles(titles);
        viewPager = view.findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);
        NotificationHelper.getInstance().getHandler().post(this::selectTab);
        return view;
    }

    public abstract PagerAdapter createAdapter();

    public interface Releasable {
        void release();
    }
}
