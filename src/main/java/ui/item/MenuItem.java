/*
 * Base menu entry holding a title string resource id, an icon resource id and a description, all
 * of them mutable. getTitle returns null here; TextMenuItem overrides it to return a literal title
 * string.
 */
package ui.item;

public abstract class MenuItem {
    public int titleResId;
    public int iconResId;
    public String description;

    public MenuItem(int titleResId, int iconResId, String description) {
        this.titleResId = titleResId;
        this.iconResId = iconResId;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setTitleResId(int titleResId) {
        this.titleResId = titleResId;
    }

    /**
     * Null in the base class; only subclasses that store a literal title return something else.
     */
    public String getTitle() {
        return null;
    }
}
