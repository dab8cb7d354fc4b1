package app.host;

import androidx.annotation.AnimRes;
import androidx.annotation.AnimatorRes;
import androidx.fragment.app.Fragment;

import host.FragmentHosts;

/**
 * A screen that shows pages (fragments) in place of its current one, so that a page can open
 * another without starting a new activity.
 */
public interface FragmentHost {

    /**
     * Shows the fragment with the host's transition.
     *
     * @return the transaction id
     */
    int startFragment(Fragment fragment, boolean activate);

    /**
     * Shows the fragment with the host's default transition.
     */
    int startFragment(Fragment fragment);

    /**
     * Puts fragment in place of the current page, animated by enter/exit when activate is set.
     */
    int replaceFragment(Fragment fragment, boolean activate, @AnimRes @AnimatorRes int enter, @AnimRes @AnimatorRes int exit);

    /**
     * Shows a page opened from another page, with the transition.
     */
    default int showFragment(Fragment fragment) {
        return FragmentHosts.start(this, fragment, true);
    }
}
