package cn.quavatro.ui;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.activity.OnBackPressedDispatcher;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.quavatro.core.app.base.BaseActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity that keeps several pages (fragments) in one container, each under a tag: the tab
 * pages, of which one has its view at a time, and pages opened over them with showTab, which back
 * closes again. Each switch goes through setupTransaction, so a subclass can animate it.
 */
public abstract class FragmentHostActivity extends BaseActivity {

    /**
     * A page of the host: its tag, its fragment class and the fragment's arguments.
     */
    public static class TabEntry {
        public String tag;
        public Class<?> clazz;
        public Bundle args;

        public TabEntry(String tag, Class<?> clazz, Bundle args) {
            this.tag = tag;
            this.clazz = clazz;
            this.args = args;
        }

        /**
         * Fills entry with the values, or makes a new entry when there is none.
         */
        public static TabEntry obtain(String tag, Class<?> clazz, Bundle args, TabEntry entry) {
            if (entry == null) {
                return new TabEntry(tag, clazz, args);
            }
            entry.tag = tag;
            entry.clazz = clazz;
            entry.args = args;
            return entry;
        }

        /**
         * A new instance of the page; null when the class can't be made.
         */
        public Fragment newFragment() {
            try {
                Fragment fragment = (Fragment) clazz.getDeclaredConstructor().newInstance();
                if (args != null) {
                    fragment.setArguments(args);
                }
                return fragment;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * The tab pages by tag, in tab order.
     */
    public final Map<String, TabEntry> tabs = new LinkedHashMap<>();
    /**
     * Tags of the pages opened over the tabs, the top one last.
     */
    public final List<String> openedPages = new ArrayList<>();
    public String currentTab;

    /**
     * The view id of the container the pages are put in.
     */
    public abstract int getContainerId();

    @Override
    public void initViews() {
        initView();
    }

    /**
     * Sets up the screen once its content view exists.
     */
    public void initView() {
    }

    /**
     * The entry of a tab whose view is viewName; null when this host has no such page.
     */
    public TabEntry createTabEntry(String tabId, String viewName, String viewParam) {
        return null;
    }

    /**
     * Lets a subclass add animations to a page switch; action is "tab" (switching tabs),
     * "show" (opening a page over them) or "back" (closing it). May return another transaction.
     */
    public FragmentTransaction setupTransaction(FragmentTransaction transaction, String action) {
        return transaction;
    }

    public boolean hasTab(String tag) {
        return tabs.containsKey(tag);
    }

    /**
     * Selects the tab with this tag, or opens the page over the tabs when there is no such tab.
     */
    public void showTab(String tag, Class<?> clazz, Bundle args) {
        if (hasTab(tag)) {
            switchTab(tag);
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        Fragment old = manager.findFragmentByTag(tag);
        Fragment fragment = new TabEntry(tag, clazz, args).newFragment();
        if (fragment == null) {
            return;
        }
        FragmentTransaction transaction = setupTransaction(manager.beginTransaction(), "show");
        if (old != null) {
            transaction.remove(old);
            openedPages.remove(tag);
        }
        Fragment top = findTopFragment();
        if (top != null) {
            transaction.hide(top);
        }
        transaction.add(getContainerId(), fragment, tag).commitAllowingStateLoss();
        openedPages.add(tag);
    }

    /**
     * Shows the tab page with this tag, making it on first use; the page left keeps no view.
     *
     * @return true when the shown tab changed
     */
    public boolean switchTab(String tag) {
        TabEntry entry = tabs.get(tag);
        if (entry == null) {
            return false;
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = setupTransaction(manager.beginTransaction(), "tab");
        // Pages opened over the tabs close when another tab is chosen.
        // The leaving tab's view goes and is made again when its tab is chosen, as the pages
        // expect, so each page's own state check decides whether it reloads.
        for (Fragment current : manager.getFragments()) {
            if (current.getId() != getContainerId() || TextUtils.equals(current.getTag(), tag)) {
                continue;
            }
            if (!hasTab(current.getTag())) {
                transaction.remove(current);
            } else if (!current.isDetached()) {
                transaction.detach(current);
            }
        }
        openedPages.clear();
        boolean changed = !TextUtils.equals(tag, currentTab);
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = entry.newFragment();
            if (fragment == null) {
                return false;
            }
            transaction.add(getContainerId(), fragment, tag);
        } else {
            transaction.attach(fragment).show(fragment);
        }
        transaction.commitAllowingStateLoss();
        currentTab = tag;
        return changed;
    }

    /**
     * The page on top: the last opened page, else the current tab's.
     */
    public Fragment findTopFragment() {
        String tag = openedPages.isEmpty() ? currentTab : openedPages.get(openedPages.size() - 1);
        return tag == null ? null : getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Offers a back press to the pages: their back callbacks first, then the page opened last,
     * which closes.
     *
     * @return true when the press was used
     */
    public boolean dispatchBackPressed() {
        OnBackPressedDispatcher dispatcher = getOnBackPressedDispatcher();
        if (dispatcher != null && dispatcher.hasEnabledCallbacks()) {
            dispatcher.onBackPressed();
            return true;
        }
        if (openedPages.isEmpty()) {
            return false;
        }
        FragmentManager manager = getSupportFragmentManager();
        String tag = openedPages.remove(openedPages.size() - 1);
        FragmentTransaction transaction = setupTransaction(manager.beginTransaction(), "back");
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment != null) {
            transaction.remove(fragment);
        }
        Fragment top = findTopFragment();
        if (top != null) {
            transaction.show(top);
        }
        transaction.commitAllowingStateLoss();
        return true;
    }

    @Override
    public void onBackPressed() {
        if (!dispatchBackPressed()) {
            super.onBackPressed();
        }
    }
}
