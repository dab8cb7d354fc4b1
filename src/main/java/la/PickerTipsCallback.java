package la;

import java.lang.ref.WeakReference;

import app.util.Consumer;
import cn.quavatro.xinyu.module.plugin.artisan.page.ArtisanPageFragment;

/**
 * Runs when the image picker tip is dismissed: opens the image picker of the page that showed the
 * tip, if that page is still there. Holds the page weakly.
 */
public class PickerTipsCallback implements Consumer<Boolean> {

    private final WeakReference<ArtisanPageFragment> reference;

    public PickerTipsCallback(ArtisanPageFragment fragment) {
        this.reference = new WeakReference<>(fragment);
    }

    @Override
    public void accept(Boolean dismissed) {
        ArtisanPageFragment fragment = reference.get();
        if (fragment != null && fragment.isAdded() && fragment.permissionLauncher != null) {
            fragment.permissionLauncher.launch(false);
        }
    }

    @Override
    public void acceptEntry(String key, Boolean dismissed) {
        accept(dismissed);
    }
}
