// Stand-in for Material's com.google.android.material.tabs.TabLayout: a scrolling row of tabs with a line under
// the selected one, which can follow a ViewPager.
package com.google.android.material.tabs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends HorizontalScrollView {

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    public static class Tab {
        private TabLayout parent;
        private TabView view;
        private CharSequence text;
        private View customView;
        private Object tag;
        private int position = -1;

        public Tab setText(CharSequence text) {
            this.text = text;
            if (view != null) {
                view.update();
            }
            return this;
        }

        public CharSequence getText() {
            return text;
        }

        public Tab setCustomView(View customView) {
            this.customView = customView;
            if (view != null) {
                view.update();
            }
            return this;
        }

        public View getCustomView() {
            return customView;
        }

        public Tab setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Object getTag() {
            return tag;
        }

        public int getPosition() {
            return position;
        }

        public boolean isSelected() {
            return parent != null && parent.getSelectedTabPosition() == position;
        }

        public void select() {
            // Material throws IllegalArgumentException when a tab not attached to a TabLayout is
            // selected, but this stub silently does nothing.
            if (parent != null) {
                parent.selectTab(this);
            }
        }
    }

    private class TabView extends FrameLayout {
        private final Tab tab;
        private final TextView textView;

        TabView(Context context, Tab tab) {
            super(context);
            this.tab = tab;
            int padding = dp(12);
            setPadding(padding, 0, padding, 0);
            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setSingleLine();
            textView.setTextColor(tabTextColors);
            setOnClickListener(v -> tab.select());
            update();
        }

        void update() {
            removeAllViews();
            if (tab.customView != null) {
                if (tab.customView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) tab.customView.getParent()).removeView(tab.customView);
                }
                addView(tab.customView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            } else {
                textView.setText(tab.text);
                addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            }
        }
    }

    private final List<Tab> tabs = new ArrayList<>();
    private final List<OnTabSelectedListener> selectedListeners = new ArrayList<>();
    private final LinearLayout tabStrip;
    private final Paint indicatorPaint = new Paint();
    private final ColorStateList tabTextColors;
    private Tab selectedTab;
    private int indicatorPosition;
    private float indicatorOffset;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private OnTabSelectedListener viewPagerTabListener;
    private PagerAdapter pagerAdapter;
    private DataSetObserver pagerAdapterObserver;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        setWillNotDraw(false);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(LinearLayout.HORIZONTAL);
        super.addView(tabStrip, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // The styling attributes in attrs (indicator color, text colors, tab mode and the rest)
        // are never read here, unlike Material's TabLayout. Only the theme's accent and primary
        // and secondary text colors are used.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent, android.R.attr.textColorPrimary, android.R.attr.textColorSecondary});
        indicatorPaint.setColor(a.getColor(0, 0xFF000000));
        int selected = a.getColor(1, 0xFF000000);
        int normal = a.getColor(2, 0x8A000000);
        a.recycle();
        tabTextColors = new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}}, new int[]{selected, normal});
    }

    public Tab newTab() {
        Tab tab = new Tab();
        tab.parent = this;
        tab.view = new TabView(getContext(), tab);
        return tab;
    }

    public void addTab(Tab tab) {
        addTab(tab, tabs.isEmpty());
    }

    public void addTab(Tab tab, boolean setSelected) {
        // Material rejects a tab created by a different TabLayout here, but this stub does no such
        // check.
        tab.position = tabs.size();
        tabs.add(tab);
        tabStrip.addView(tab.view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        if (setSelected) {
            selectTab(tab);
        }
    }

    public void removeAllTabs() {
        for (Tab tab : tabs) {
            // Removed tabs keep their parent and view here, so a later select() still reaches this
            // layout. Material resets each removed tab, which detaches it.
            tab.position = -1;
        }
        tabs.clear();
        tabStrip.removeAllViews();
        selectedTab = null;
    }

    public int getTabCount() {
        return tabs.size();
    }

    public Tab getTabAt(int index) {
        return index < 0 || index >= tabs.size() ? null : tabs.get(index);
    }

    public int getSelectedTabPosition() {
        return selectedTab == null ? -1 : selectedTab.position;
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        if (!selectedListeners.contains(listener)) {
            selectedListeners.add(listener);
        }
    }

    public void removeOnTabSelectedListener(OnTabSelectedListener listener) {
        selectedListeners.remove(listener);
    }

    public void selectTab(Tab tab) {
        Tab previous = selectedTab;
        if (previous == tab) {
            for (int i = selectedListeners.size() - 1; i >= 0; i--) {
                selectedListeners.get(i).onTabReselected(tab);
            }
            return;
        }
        selectedTab = tab;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(tab != null && i == tab.position);
        }
        if (tab != null) {
            setScrollPosition(tab.position, 0f, false);
        }
        for (int i = selectedListeners.size() - 1; i >= 0; i--) {
            if (previous != null) {
                selectedListeners.get(i).onTabUnselected(previous);
            }
            if (tab != null) {
                selectedListeners.get(i).onTabSelected(tab);
            }
        }
    }

    /**
     * Moves the indicator (and the scroll) between the tab at position and the next one.
     */
    public void setScrollPosition(int position, float positionOffset, boolean updateSelectedText) {
        if (position < 0 || position >= tabs.size()) {
            return;
        }
        indicatorPosition = position;
        indicatorOffset = positionOffset;
        if (updateSelectedText) {
            int selected = Math.round(position + positionOffset);
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setSelected(i == selected);
            }
        }
        View tabView = tabStrip.getChildAt(position);
        if (tabView != null && tabView.getWidth() > 0) {
            View next = tabStrip.getChildAt(Math.min(position + 1, tabStrip.getChildCount() - 1));
            float center = tabView.getLeft() + tabView.getWidth() / 2f;
            float nextCenter = next.getLeft() + next.getWidth() / 2f;
            scrollTo((int) (center + (nextCenter - center) * positionOffset - getWidth() / 2f), 0);
        }
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (selectedTab != null) {
            setScrollPosition(indicatorPosition, indicatorOffset, false);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tabView = tabStrip.getChildAt(indicatorPosition);
        if (selectedTab == null || tabView == null) {
            return;
        }
        View next = tabStrip.getChildAt(Math.min(indicatorPosition + 1, tabStrip.getChildCount() - 1));
        float left = tabView.getLeft() + (next.getLeft() - tabView.getLeft()) * indicatorOffset;
        float right = tabView.getRight() + (next.getRight() - tabView.getRight()) * indicatorOffset;
        canvas.drawRect(left, getHeight() - dp(2), right, getHeight(), indicatorPaint);
    }

    /**
     * Builds a tab for each page (titled by the adapter), follows the pager's scroll and selects
     * the pager's page when a tab is picked; null unlinks the pager.
     */
    public void setupWithViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
            if (pagerAdapter != null) {
                pagerAdapter.unregisterDataSetObserver(pagerAdapterObserver);
            }
        }
        if (viewPagerTabListener != null) {
            removeOnTabSelectedListener(viewPagerTabListener);
        }
        this.viewPager = viewPager;
        pagerAdapter = null;
        if (viewPager == null) {
            removeAllTabs();
            return;
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Material's pager listener also moves the selected-text state along while the
                // user drags. In this stub, it changes only when a page is selected.
                setScrollPosition(position, positionOffset, false);
            }

            @Override
            public void onPageSelected(int position) {
                Tab tab = getTabAt(position);
                if (tab != null && tab != selectedTab) {
                    selectTab(tab);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPagerTabListener = new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                if (TabLayout.this.viewPager != null && TabLayout.this.viewPager.getCurrentItem() != tab.getPosition()) {
                    TabLayout.this.viewPager.setCurrentItem(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(Tab tab) {
            }

            @Override
            public void onTabReselected(Tab tab) {
            }
        };
        addOnTabSelectedListener(viewPagerTabListener);
        // The adapter is read once, when the pager is linked; a later change of adapter on the
        // pager is not followed here. Material registers an adapter-change listener and
        // repopulates the tabs when the adapter changes.
        pagerAdapter = viewPager.getAdapter();
        if (pagerAdapter != null) {
            pagerAdapterObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    populateFromPagerAdapter();
                }
            };
            pagerAdapter.registerDataSetObserver(pagerAdapterObserver);
        }
        populateFromPagerAdapter();
    }

    private void populateFromPagerAdapter() {
        removeAllTabs();
        if (pagerAdapter == null) {
            return;
        }
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            addTab(newTab().setText(pagerAdapter.getPageTitle(i)), false);
        }
        Tab current = getTabAt(viewPager.getCurrentItem());
        if (current != null) {
            selectTab(current);
        }
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
