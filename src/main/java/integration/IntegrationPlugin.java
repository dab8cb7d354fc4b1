/*
 * Chooses between two page fragments by comparing the key with the editor page's full class name;
 * any other key, null included, gives the list page.
 */
package integration;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import cn.quavatro.ui.FragmentHandlerActivity;
import cn.quavatro.xinyu.module.plugin.integration.page.IntegrationEditerPluginPageFragment;
import cn.quavatro.xinyu.module.plugin.integration.page.IntegrationPluginPageFragment;

/**
 * The template integration plugin: the editor page when asked for by name, otherwise the template
 * list page.
 */
public class IntegrationPlugin implements FragmentHandlerActivity.FragmentFactory {

    @Override
    public Fragment createFragment(String key, String data, String title, Bundle extra) {
        Fragment fragment;
        if (IntegrationEditerPluginPageFragment.class.getName().equals(key)) {
            fragment = new IntegrationEditerPluginPageFragment();
        } else {
            fragment = new IntegrationPluginPageFragment();
        }
        // Each page always gets an arguments bundle, an empty one when extra is null.
        fragment.setArguments(extra == null ? new Bundle() : extra);
        return fragment;
    }
}
