/*
 * Fragment pager adapter that builds each page from the PageInfo at that index of the pages list.
 * The title feeds getPageTitle, while getItem creates a fresh instance of the fragment class by
 * reflection and attaches the arguments Bundle. The pager calls getItem whenever it needs a new
 * fragment for a position, so pages must be filled before pages are requested.
 */
package cn.quavatro.xinyu.module.drawing.adapter;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class PageFragmentAdapter extends FragmentStatePagerAdapter {

    public static class PageInfo {
        public String title;
        public Bundle arguments;
        public Class<? extends Fragment> fragmentClass;

        public PageInfo(@NonNull String title
                , @NonNull Class<? extends Fragment> fragmentClass
                , Bundle arguments) {
            this.title = title;
            this.fragmentClass = fragmentClass;
            this.arguments = arguments;
        }

        public static Bundle getArguments(PageInfo info) {
            return info.arguments;
        }

        public static Class getFragmentClass(PageInfo info) {
            return info.fragmentClass;
        }

        public static String getTitle(PageInfo info) {
            return info.title;
        }
    }

    public final List<PageInfo> pages = new ArrayList<>();

    public PageFragmentAdapter(FragmentManager fm) {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen reaches the resumed
        // state; the other pages stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    /**
     * Uses the class's no-argument constructor; a null class, or one that cannot be accessed or
     * instantiated, yields null after the stack trace is printed.
     */
    public Fragment createFragment(Class<? extends Fragment> clazz) {
        try {
            if (clazz != null) {
                return clazz.newInstance();
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<PageInfo> getPages() {
        return pages;
    }

    /**
     * Replaces the contents of the adapter's own list; null or empty input leaves it empty.
     */
    public void setPages(List<PageInfo> items) {
        pages.clear();
        if (items != null && items.size() > 0) {
            pages.addAll(items);
        }
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        PageInfo page = pages.get(position);
        Fragment fragment = createFragment(PageInfo.getFragmentClass(page));
        fragment.setArguments(PageInfo.getArguments(page));
        return fragment;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return PageInfo.getTitle(pages.get(position));
    }
}
