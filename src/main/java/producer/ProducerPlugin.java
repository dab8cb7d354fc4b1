package producer;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import cn.quavatro.ui.FragmentHandlerActivity;
import cn.quavatro.xinyu.module.plugin.producer.page.ProducerPosterPageFragment;
import cn.quavatro.xinyu.module.plugin.producer.page.ProducerSelectMediaPageFragment;

/**
 * The poster producer plugin: the media selection page when asked for by name, otherwise the
 * poster page. The data is the producer mode and reaches the page as its "mode" argument.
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
        }
        fragment.setArguments(bundle);
        return fragment;
    }
}
