package cn.quavatro.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.tab.TabViewFactory;
import cn.quavatro.core.bean.tab.TabViewBean;
import cn.quavatro.ui.widget.TabLottieView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import config.ConfigReader;

/**
 * The main screen's frame: pages above, a bar of tabs below. The tabs come from the "app_tabs"
 * config (TabViewBean[]), else the built-in home / works / user tabs; each tab's page is the entry
 * that createTabEntry gives for its view, and tabs without one are left out. The intent's "tag"
 * extra chooses the first tab shown.
 */
public abstract class FragmentTabHostActivity extends FragmentHostActivity {

    /**
     * The bar of tab views; a tab view's tag is its tab's tag.
     */
    public static class TabHostLayout extends LinearLayout implements View.OnClickListener {

        public final List<View> tabViews = new ArrayList<>();
        public final List<TabViewBean> items = new ArrayList<>();
        public FragmentTabHostActivity host;

        public TabHostLayout(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
        }

        public void addTab(String tag, View view, TabViewBean item) {
            view.setTag(tag);
            view.setOnClickListener(this);
            tabViews.add(view);
            items.add(item);
            addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }

        public int indexOf(String tag) {
            for (int i = 0; i < tabViews.size(); i++) {
                if (TextUtils.equals(tag, (String) tabViews.get(i).getTag())) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Selects the tab with this tag as if it were tapped; an unknown tag does nothing.
         */
        public void selectTab(String tag) {
            int index = indexOf(tag);
            if (index >= 0) {
                onClick(tabViews.get(index));
            }
        }

        /**
         * Marks the tab with this tag as selected; animate plays a lottie icon's animation.
         */
        public void setSelectedTab(String tag, boolean animate) {
            for (View view : tabViews) {
                boolean selected = TextUtils.equals(tag, (String) view.getTag());
                View icon = view.findViewById(R.id.icon);
                if (icon instanceof TabLottieView) {
                    ((TabLottieView) icon).setSelected(selected, animate && selected);
                }
                view.setSelected(selected);
            }
        }

        @Override
        public void onClick(View v) {
            int index = tabViews.indexOf(v);
            if (index >= 0 && host != null) {
                TabViewBean item = items.get(index);
                host.onTabItemClick(v, (String) v.getTag(), index, item, item.getParam());
            }
        }
    }

    public TabHostLayout tabHostLayout;
    public FrameLayout container;
    /**
     * Badge views of the tabs by their subscribe key.
     */
    public final Map<String, View> badges = new HashMap<>();

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public int getContainerId() {
        return R.id.frame;
    }

    @Override
    public void initContentView() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        container = new FrameLayout(this);
        container.setId(R.id.frame);
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        tabHostLayout = new TabHostLayout(this);
        tabHostLayout.setId(R.id.tabs);
        tabHostLayout.host = this;
        tabHostLayout.setBackgroundColor(getResources().getColor(R.color.colorNavigation));
        root.addView(tabHostLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    @Override
    public void initView() {
        TabViewFactory factory = new TabViewFactory(LayoutInflater.from(this));
        List<TabViewBean> list = loadTabs();
        if (list != null) {
            for (TabViewBean bean : list) {
                String tag = bean.getView();
                if (TextUtils.isEmpty(tag) || hasTab(tag)) {
                    continue;
                }
                TabEntry entry = createTabEntry(tag, bean.getView(), bean.getParam());
                View view = entry == null ? null : factory.createTab(tabHostLayout, bean, badges);
                if (view == null) {
                    continue;
                }
                tabs.put(tag, entry);
                tabHostLayout.addTab(tag, view, bean);
            }
        }
        Intent intent = getIntent();
        String tag = intent == null ? null : intent.getStringExtra("tag");
        if (!hasTab(tag)) {
            tag = tabs.isEmpty() ? null : tabs.keySet().iterator().next();
        }
        if (tag != null) {
            switchTab(tag);
            tabHostLayout.setSelectedTab(tag, false);
        }
    }

    /**
     * The tabs of the bar, in order; a subclass may add its own to the list.
     */
    public List<TabViewBean> loadTabs() {
        TabViewBean[] items = ConfigReader.read("app_tabs", TabViewBean[].class);
        if (items != null && items.length > 0) {
            return new ArrayList<>(Arrays.asList(items));
        }
        List<TabViewBean> list = new ArrayList<>();
        list.add(new TabViewBean("home", "首页", "lottie,tab_home.json"));
        list.add(new TabViewBean("works", "作品", "lottie,tab_works.json"));
        list.add(new TabViewBean("user", "我的", "lottie,tab_user.json"));
        return list;
    }

    /**
     * A tab was tapped (or selected by tag): shows its page.
     *
     * @param item      the tab's TabViewBean
     * @param parameter the tab's param string
     * @return true when another tab became the shown one
     */
    public boolean onTabItemClick(View view, String tag, int index, Object item, Object parameter) {
        boolean changed = switchTab(tag);
        if (changed) {
            tabHostLayout.setSelectedTab(tag, true);
        }
        return changed;
    }
}
