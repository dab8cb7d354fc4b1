package cn.quavatro.xinyu.module.plugin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.quavatro.ui.FragmentHandlerActivity;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A page of a plugin, shown by a FragmentHandlerActivity (PluginContainerActivity). Besides the
 * handler page's hooks it has the plugin's own: initPresenter when created, bindViews when the
 * view is set up, initData when data loads, onPageReady once shown; its state is saved by
 * onInterceptExtras / consumeExtras / onInterceptPrepare and restored by onInterceptState /
 * consumeResult / onInterceptRestore (each default calls the next). The host is the plugin key
 * the page was opened under.
 */
public abstract class PluginPageFragment extends FragmentHandlerActivity.HandlerFragment {

    public String host;

    public void setHost(String host) {
        this.host = host;
    }

    /**
     * The page's arguments; never null.
     */
    public Bundle getPageArguments() {
        Bundle arguments = getArguments();
        return arguments != null ? arguments : new Bundle();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPresenter();
    }

    public void initPresenter() {
    }

    @Override
    public void initView(View view) {
        bindViews(view);
    }

    public void bindViews(View view) {
    }

    @Override
    public void onInitData() {
        initData();
    }

    public void initData() {
    }

    @Override
    public void onPrepare() {
        onPageReady();
    }

    public void onPageReady() {
    }

    @Override
    public boolean saveState(Bundle bundle, HashMap<String, Serializable> data) {
        return onInterceptExtras(bundle, data);
    }

    public boolean onInterceptExtras(Bundle bundle, HashMap<String, Serializable> data) {
        return consumeExtras(bundle, data);
    }

    public boolean consumeExtras(Bundle bundle, HashMap<String, Serializable> data) {
        return onInterceptPrepare(bundle, data);
    }

    public boolean onInterceptPrepare(Bundle bundle, HashMap<String, Serializable> data) {
        return false;
    }

    @Override
    public boolean recoverState(Bundle bundle, HashMap<String, Serializable> data) {
        return restoreState(bundle, data);
    }

    public boolean restoreState(Bundle bundle, HashMap<String, Serializable> data) {
        return onInterceptState(bundle, data);
    }

    public boolean onInterceptState(Bundle bundle, HashMap<String, Serializable> data) {
        return consumeResult(bundle, data);
    }

    public boolean consumeResult(Bundle bundle, HashMap<String, Serializable> data) {
        return onInterceptRestore(bundle, data);
    }

    public boolean onInterceptRestore(Bundle bundle, HashMap<String, Serializable> data) {
        return false;
    }

    /**
     * Opens another page of the same plugin over this one.
     */
    public void openPage(String key, String data, boolean animation) {
        openPage(key, data, host, animation);
    }

    /**
     * Shows fragment over this page; back returns here.
     */
    public void startPage(Fragment fragment, boolean animation) {
        pushFragment(fragment, animation);
    }

    /**
     * Leaves this page: back to the page below it, or out of the plugin when it is the first.
     */
    public void closePage() {
        FragmentManager manager = isAdded() ? getParentFragmentManager() : null;
        if (manager != null && manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else {
            finishPage();
        }
    }

    /**
     * Leaves the plugin.
     */
    public void finishPage() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
