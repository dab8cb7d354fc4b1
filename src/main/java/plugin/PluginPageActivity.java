package plugin;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import cn.quavatro.xinyu.module.plugin.PluginPageFragment;

import java.util.Map;

import app.link.QueryParams;
import host.HostFragment;

/**
 * Handler of plugin pages: the key names the page class, the data is a query string
 * ("id=2&name=...") whose values become the page's arguments too (whole numbers as longs), and the
 * title is the plugin key the page runs under.
 */
public class PluginPageActivity extends HostFragment {

    @Override
    public Fragment createFragment(String key, String data, String title, Bundle extra) {
        Fragment fragment = super.createFragment(key, data, title, extra);
        if (fragment == null) {
            return null;
        }
        Bundle args = fragment.getArguments();
        if (!TextUtils.isEmpty(data) && data.contains("=")) {
            Map<String, String> query = QueryParams.parseQuery(data);
            for (Map.Entry<String, String> entry : query.entrySet()) {
                String value = entry.getValue();
                if (value != null && value.matches("-?\\d{1,18}")) {
                    args.putLong(entry.getKey(), Long.parseLong(value));
                } else {
                    args.putString(entry.getKey(), value);
                }
            }
        }
        if (fragment instanceof PluginPageFragment && !TextUtils.isEmpty(title)) {
            ((PluginPageFragment) fragment).setHost(title);
        }
        return fragment;
    }
}
