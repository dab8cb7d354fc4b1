/*
 * A text menu item with a checked flag that starts false and is not changed by anything in this
 * class.
 */
package ui.item;

import androidx.annotation.StringRes;

public class CheckableMenuItem extends TextMenuItem {
    public boolean checked = false;

    public CheckableMenuItem(@StringRes int textResId, @StringRes int iconResId, String description) {
        super(textResId, iconResId, description);
    }
}
