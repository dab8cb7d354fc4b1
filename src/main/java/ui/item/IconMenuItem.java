/*
 * A menu item whose icon id is annotated as a drawable resource; it adds nothing else to the base.
 */
package ui.item;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

public class IconMenuItem extends MenuItem {
    public IconMenuItem(@StringRes int titleResId, @DrawableRes int iconResId, String description) {
        super(titleResId, iconResId, description);
    }
}
