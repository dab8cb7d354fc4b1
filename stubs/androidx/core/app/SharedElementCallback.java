// Stand-in for androidx.core's SharedElementCallback: events of an activity's shared element transition.
package androidx.core.app;

import android.view.View;

import java.util.List;
import java.util.Map;

/**
 * Lacks the library class's rejection, snapshot and arrival callbacks.
 */
public abstract class SharedElementCallback {

    public void onSharedElementStart(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
    }

    public void onSharedElementEnd(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
    }

    public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
    }
}
