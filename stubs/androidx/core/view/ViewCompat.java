// Stand-in for androidx.core's ViewCompat: the View calls that the app makes, handed to the framework.
package androidx.core.view;

import android.view.View;

public class ViewCompat {

    protected ViewCompat() {
    }

    public static void setTransitionName(View view, String transitionName) {
        view.setTransitionName(transitionName);
    }
}
