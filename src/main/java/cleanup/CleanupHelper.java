package cleanup;

import app.core.TempDataCache;
import manager.ParamStore;

/**
 * Drops the data handed between screens (launch parameters and cached lists) when a task's last
 * screen goes away, so none of it outlives the screens it was meant for.
 */
public final class CleanupHelper {

    private CleanupHelper() {
    }

    public static void cleanUp() {
        TempDataCache.get().clearAll();
        ParamStore.getInstance().clearAll();
    }
}
