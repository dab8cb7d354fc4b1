package host;

import androidx.fragment.app.Fragment;

import app.host.FragmentHost;
import cn.quavatro.xinyu.R;

/**
 * The common way a FragmentHost shows a page: in place of the current one, with the reveal fade
 * when activated.
 */
public final class FragmentHosts {

    private FragmentHosts() {
    }

    public static int start(FragmentHost host, Fragment fragment, boolean activate) {
        return host.replaceFragment(fragment, activate, R.anim.reveal_fade_in, R.anim.reveal_fade_out);
    }

    public static int start(FragmentHost host, Fragment fragment) {
        return start(host, fragment, true);
    }
}
