package cn.quavatro.xinyu.ui.main.bean;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * One tab of the main view: its title, its tag, the page fragment it shows with the page's
 * arguments, and the key of its icon.
 */
public class TabFragmentBean {

    private final String title;
    private final String tag;
    private final Class<? extends Fragment> fragmentClass;
    private final Bundle arguments;
    private final String icon;

    public TabFragmentBean(String title, String tag, Class<? extends Fragment> fragmentClass, Bundle arguments, String icon) {
        this.title = title;
        this.tag = tag;
        this.fragmentClass = fragmentClass;
        this.arguments = arguments;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public String getTag() {
        return tag;
    }

    public Class<? extends Fragment> getFragmentClass() {
        return fragmentClass;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public String getIcon() {
        return icon;
    }
}
