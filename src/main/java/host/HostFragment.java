package host;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import cn.quavatro.ui.FragmentHandlerActivity;

/**
 * Handler that hosts any page fragment: the key names the fragment class, the extras become its
 * arguments.
 */
public class HostFragment implements FragmentHandlerActivity.FragmentFactory {

    @Override
    public Fragment createFragment(String key, String data, String title, Bundle extra) {
        try {
            Fragment fragment = (Fragment) Class.forName(key).getDeclaredConstructor().newInstance();
            Bundle args = extra == null ? new Bundle() : extra;
            if (data != null) {
                args.putString("data", data);
            }
            fragment.setArguments(args);
            return fragment;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
