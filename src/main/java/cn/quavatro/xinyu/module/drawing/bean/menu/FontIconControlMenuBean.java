/*
 * A control-menu entry that adds an icon string, either given directly or read from a string
 * resource, on top of the parent's text, source and param.
 */
package cn.quavatro.xinyu.module.drawing.bean.menu;

import app.display.DisplayUtils;

/**
 * @Description: 带有icon的控制菜单
 */

public class FontIconControlMenuBean extends ControlMenuBean {

    private static final long serialVersionUID = -6264502423157424282L;

    private String icon;

    public FontIconControlMenuBean(String text, String icon, String source, String param) {
        super(text, source, param);
        this.icon = icon;
    }

    public FontIconControlMenuBean(String text, int iconResId, String source, String param) {
        super(text, source, param);
        this.icon = DisplayUtils.getResources().getString(iconResId);
    }
    /**
     * A text id of 0 gives null text through the parent, but the icon id is always looked up, so
     * it must name a valid string resource.
     */
    public FontIconControlMenuBean(int textResId, int iconResId, String source, String param) {
        super(textResId, source, param);
        this.icon = DisplayUtils.getResources().getString(iconResId);
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
