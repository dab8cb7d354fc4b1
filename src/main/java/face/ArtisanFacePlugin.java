/*
 * A fragment factory that ignores key, data and title and returns a new ArtisanPageFragment on
 * every call.
 */
package face;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import cn.quavatro.ui.FragmentHandlerActivity;
import cn.quavatro.xinyu.module.plugin.artisan.page.ArtisanPageFragment;

/**
 * The face artisan plugin: its one page is the artisan page.
 */
public class ArtisanFacePlugin implements FragmentHandlerActivity.FragmentFactory {

    @Override
    public Fragment createFragment(String key, String data, String title, Bundle extra) {
        ArtisanPageFragment fragment = new ArtisanPageFragment();
        // Without extras an empty Bundle is set, so the fragment's arguments are never null; given
        // extras are passed on as they are.
        fragment.setArguments(extra == null ? new Bundle() : extra);
        return fragment;
    }
}
