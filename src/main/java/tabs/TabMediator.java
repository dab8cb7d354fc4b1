package tabs;

import android.util.TypedValue;
import android.view.ViewGroup;
import android.text.TextUtils;

import androidx.viewpager2.widget.ViewPager2;

import cn.quavatro.xinyu.module.widget.tab.TabFragmentPagerAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

/**
 * Binds a TabLayout to a ViewPager2 showing a TabFragmentPagerAdapter: the pager gets the
 * adapter, and each tab shows its ResourceTab's title, or its favicon when it has one.
 */
public class TabMediator implements TabLayoutMediator.TabConfigurationStrategy {

    public final TabLayout tabLayout;
    public final ViewPager2 viewPager;
    public final TabFragmentPagerAdapter adapter;
    public TabLayoutMediator mediator;

    public TabMediator(TabLayout tabLayout, ViewPager2 viewPager, TabFragmentPagerAdapter adapter) {
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
        this.adapter = adapter;
        viewPager.setAdapter(adapter);
        this.mediator = new TabLayoutMediator(tabLayout, viewPager, this);
        this.mediator.attach();
    }

    public ViewPager2 getViewPager() {
        return viewPager;
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    @Override
    public void onConfigureTab(TabLayout.Tab tab, int position) {
        ResourceTab item = adapter.getItem(position);
        tab.setTag(item);
        if (!TextUtils.isEmpty(item.getFavicon())) {
            // The icon is 24dp high and as wide as its ratio says; a ratio of 0 keeps it square.
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                    tabLayout.getResources().getDisplayMetrics());
            float ratio = item.getFaviconRatio() > 0 ? item.getFaviconRatio() : 1f;
            SimpleDraweeView icon = new SimpleDraweeView(tabLayout.getContext());
            icon.setLayoutParams(new ViewGroup.LayoutParams((int) (height * ratio), height));
            icon.setImageURI(item.getFavicon());
            icon.setContentDescription(item.getTitle());
            tab.setCustomView(icon);
        } else {
            tab.setText(item.getTitle());
        }
    }

    /**
     * Unbinds the tabs from the pager and drops the pager's adapter.
     */
    public void release() {
        if (mediator != null) {
            mediator.detach();
            mediator = null;
        }
        viewPager.setAdapter(null);
    }
}
