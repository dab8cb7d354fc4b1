/*
 * Serializable menu cell holding display text, an icon string, a command and its parameter. Every
 * value is a plain string passed in through the constructor or the setters.
 */
package cn.quavatro.xinyu.module.bean.menu;

import java.io.Serializable;

public class CellItemMenuBean implements Serializable {

    private String text;
    private String icon;
    private String cmd;
    private String param;

    /**
     * No value is checked, so any of the four may be null and the command is carried exactly as
     * given.
     */
    public CellItemMenuBean(String text, String icon, String cmd, String param) {
        this.text = text;
        this.icon = icon;
        this.cmd = cmd;
        this.param = param;
    }

    public String getCmd() {
        return cmd;
    }

    public String getIcon() {
        return icon;
    }

    public String getParam() {
        return param;
    }

    public String getText() {
        return text;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public void setText(String text) {
        this.text = text;
    }
}
