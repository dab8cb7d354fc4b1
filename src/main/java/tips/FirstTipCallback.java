package tips;

import android.content.SharedPreferences;

import java.lang.ref.WeakReference;

import app.util.ResultListener;
import cn.quavatro.xinyu.module.plugin.integration.page.IntegrationEditerPluginPageFragment;

/**
 * Answer to the first-run tip of the face integration page: once accepted the tip is not shown
 * again and the page goes on to ask for storage access; a dismissed tip shows again next time.
 */
public class FirstTipCallback implements ResultListener<Boolean> {

    public final WeakReference<IntegrationEditerPluginPageFragment> fragmentRef;
    public final SharedPreferences preferences;

    public FirstTipCallback(IntegrationEditerPluginPageFragment fragment, SharedPreferences preferences) {
        this.fragmentRef = new WeakReference<>(fragment);
        this.preferences = preferences;
    }

    @Override
    public void accept(Boolean accepted) {
        if (!Boolean.TRUE.equals(accepted)) {
            return;
        }
        // The key's spelling is the one the page reads.
        preferences.edit().putBoolean("frist_select_face", false).apply();
        IntegrationEditerPluginPageFragment fragment = fragmentRef.get();
        if (fragment != null && fragment.isAdded()) {
            fragment.requestStoragePermission();
        }
    }
}
