/*
 * A control-menu entry that adds an int color and an icon string read from a string resource at
 * construction; the two constructors differ only in passing the text as a string or as a resource
 * id.
 */
package cn.quavatro.xinyu.module.drawing.bean.menu;

import app.display.DisplayUtils;

public class IconColorControlMenuBean extends ControlMenuBean {

    private int color;
    private String icon;

    public IconColorControlMenuBean(String text, int icon, int color, String source, String param) {
        super(text, source, param);

        this.color = color;
        this.icon = DisplayUtils.getResources().getString(icon);
    }
    /**
     * A text id of 0 leaves the text null through the parent constructor.
     */
    public IconColorControlMenuBean(int text, int icon, int color, String source, String param) {
        super(text, source, param);

        this.color = color;
        this.icon = DisplayUtils.getResources().getString(icon);
    }

    public int getColor() {
        return color;
    }

    public String getIcon() {
        return icon;
    }

    public void setColor(int color) {
        this.color = color;
    }
    public void setIcon(String icon) {
        this.icon = icon;
    }
}
