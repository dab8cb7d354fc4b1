/*
 * Serializable menu entry whose text and icon are int values, paired with a command string, its
 * parameter and an optional tag object that only setTag assigns.
 */
package cn.quavatro.xinyu.module.bean.menu;

import java.io.Serializable;

public class CommonMenuBean implements Serializable {

    private int text;
    private int icon;
    private String cmd;
    private String param;
    /**
     * The constructor does not set this, so it stays null until setTag; Java serialization of the
     * menu needs it to be null or serializable.
     */
    private Object tag;

    public CommonMenuBean(int text, int icon, String cmd, String param) {
        this.text = text;
        this.icon = icon;
        this.cmd = cmd;
        this.param = param;
    }

    public String getCmd() {
        return cmd;
    }

    public int getIcon() {
        return icon;
    }

    public String getParam() {
        return param;
    }

    public Object getTag() {
        return tag;
    }

    public int getText() {
        return text;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setParam(String param) {
        this.param = param;
    }

    /**
     * Returns this so the tag can be attached in the same expression that builds the item.
     */
    public CommonMenuBean setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public void setText(int text) {
        this.text = text;
    }
}
