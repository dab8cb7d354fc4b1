package toast;

import android.view.View;

import toolkit.KeyboardUtils;

/**
 * Shows and hides the soft keyboard for an input field.
 */
public final class Keyboard {

    private Keyboard() {
    }

    public static void show(View view) {
        KeyboardUtils.showSoftInput(view);
    }

    public static void hide(View view) {
        KeyboardUtils.hideSoftInput(view);
    }
}
