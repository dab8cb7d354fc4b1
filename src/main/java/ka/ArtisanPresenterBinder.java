package ka;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import cn.quavatro.xinyu.module.plugin.artisan.page.ArtisanPageFragment;

/**
 * Ties the artisan page's presenter to the page's lifecycle: each time the page starts, a
 * presenter that has not run yet (one is made for every view) fills the effect list and asks
 * for an image.
 */
public final class ArtisanPresenterBinder {

    private ArtisanPresenterBinder() {
    }

    public static void bind(ArtisanPageFragment fragment) {
        fragment.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_START && fragment.presenter instanceof ArtisanPresenterImpl) {
                ((ArtisanPresenterImpl) fragment.presenter).start();
            }
        });
    }
}
