/*
 * Contract for a host that finds views by id, receives named view actions with a payload, and
 * exposes a support FragmentManager.
 */
package app.ui.host;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

public interface ViewHost {

    <V extends View> V findViewById(@IdRes int id);

    void onViewAction(@NonNull View view, String action, Object entry);

    FragmentManager getSupportFragmentManager();
}
