/*
 * A menu item titled either by a string resource or by a literal string. getTitle returns the
 * literal, which is null when the resource constructor was used.
 */
package ui.item;

import androidx.annotation.StringRes;

public class TextMenuItem extends MenuItem {
    public String title;
    public TextMenuItem(@StringRes int textResId, @StringRes int iconResId, String description) {
        super(textResId, iconResId, description);
    }

    public TextMenuItem(String title, @StringRes int iconResId, String description) {
        // The title resource id is 0 when a literal title is given.
        super(0, iconResId, description);
        this.title = title;
    }

    @Override
    public String getTitle() {
        return title;
    }
}
