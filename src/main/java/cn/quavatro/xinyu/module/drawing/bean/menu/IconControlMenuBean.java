/*
 * Holds a control menu item with an icon id next to what ControlMenuBean keeps; the label may be a
 * String or an int, each handed unchanged to the matching parent constructor.
 */
package cn.quavatro.xinyu.module.drawing.bean.menu;

/**
 * Control menu item with a drawable icon.
 */
public class IconControlMenuBean extends ControlMenuBean {

    private int icon;

    public IconControlMenuBean(String text, int icon, String source, String param) {
        super(text, source, param);
        this.icon = icon;
    }

    public IconControlMenuBean(int text, int icon, String source, String param) {
        super(text, source, param);
        this.icon = icon;
    }

    /**
     * Drawable resource of the icon.
     */
    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
