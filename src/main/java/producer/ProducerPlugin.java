package producer;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import cn.quavatro.ui.FragmentHandlerActivity;
import cn.quavatro.xinyu.module.plugin.producer.page.ProducerPosterPageFragment;
import cn.quavatro.xinyu.module.plugin.producer.page.ProducerSelectMediaPageFragment;

/**
 * The poster producer plugin: the media selection page when asked for by name, otherwise the
 * poster page. The data is the producer mode and reaches the page as its "mode" argument, and its
 * query values as the "id" and "name" arguments.
 */
public class ProducerPlugin implements FragmentHandlerActivity.FragmentFactory {

    @Override
    public Fragment createFragment(String key, String data, String title, Bundle extra) {
        Fragment fragment;
        if (ProducerSelectMediaPageFragment.class.getName().equals(key)) {
            fragment = new ProducerSelectMediaPageFragment();
        } else {
            fragment = new ProducerPosterPageFragment();
        }
        Bundle bundle = extra == null ? new Bundle() : extra;
        if (!TextUtils.isEmpty(data)) {
            bundle.putString("mode", data);
            // The home menu's data is a query ("id=2&name=早安问候"): the poster page reads the
            // bucket's "id" and its "name".
            Uri query = Uri.parse("app://producer?" + data);
            String id = query.getQueryParameter("id");
            if (id != null && TextUtils.isDigitsOnly(id) && !id.isEmpty()) {
                bundle.putLong("id", Long.parseLong(id));
            }
            if (query.getQueryParameter("name") != null) {
                bundle.putString("name", query.getQueryParameter("name"));
            }
        }
        fragment.setArguments(bundle);
        return fragment;
    }
}
