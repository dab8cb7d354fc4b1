/*
 * Serializable image menu entry with a position index, an icon string, a command and a parameter.
 */
package cn.quavatro.xinyu.module.bean.menu;

import java.io.Serializable;

public class ImageMenuBean implements Serializable {

    private int index;
    private String icon;
    private String cmd;
    private String param;

    /**
     * Leaves index at 0 and the strings null, so the setters have to fill the fields afterwards.
     */
    public ImageMenuBean() {
    }

    public String getCmd() {
        return cmd;
    }

    public String getIcon() {
        return icon;
    }

    public int getIndex() {
        return index;
    }

    public String getParam() {
        return param;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setParam(String param) {
        this.param = param;
    }

    /**
     * Sets all four fields at once, the same as calling the no-arg constructor followed by every
     * setter.
     */
    public ImageMenuBean(int index, String icon, String cmd, String param) {
        this.index = index;
        this.icon = icon;
        this.cmd = cmd;
        this.param = param;
    }
}
