/*
 * Builds the fragment for a page class name: the plugin media selection page is created here, and
 * every other class name is passed to the subclass.
 */
package app.producer;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import cn.quavatro.ui.FragmentHandlerActivity;
import cn.quavatro.xinyu.module.plugin.page.PluginMediaSelectPageFragment;

public abstract class MediaPageFragmentFactory implements FragmentHandlerActivity.FragmentProvider {

    @Override
    public Fragment getFragment(String className, String path, String host, Bundle args) {
        Fragment fragment;
        // Host and path are applied only when non-empty; the path goes into a new bundle under
        // "data", and args are ignored for this page, so a blank path leaves the fragment without
        // arguments.
        if (PluginMediaSelectPageFragment.class.getName().equals(className)) {
            PluginMediaSelectPageFragment mediaSelectPageFragment = new PluginMediaSelectPageFragment();
            fragment = mediaSelectPageFragment;
            if (!TextUtils.isEmpty(host)) {
                mediaSelectPageFragment.setHost(host);
            }
            if (!TextUtils.isEmpty(path)) {
                Bundle bundle = new Bundle();
                bundle.putString("data", path);
                fragment.setArguments(bundle);
            }
        } else {
            // Every other class name reaches the subclass with all four arguments unchanged.
            fragment = createFragment(className,path,host,args);
        }
        return fragment;
    }

    public abstract Fragment createFragment(String className, String path, String host, Bundle args);
}
