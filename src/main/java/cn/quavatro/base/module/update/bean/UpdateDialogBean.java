package cn.quavatro.base.module.update.bean;

import java.io.Serializable;

/**
 * What the update dialog shows: title, notes and button text, the top image (res, -1 for the
 * default) and colour, whether it may be closed, and the offered version.
 */
public class UpdateDialogBean implements Serializable {

    private String title;
    private String desc;
    private String button;
    private boolean close;
    private int res;
    private int color;
    private UpdateVerBean data;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getButton() {
        return button;
    }

    public void setButton(String button) {
        this.button = button;
    }

    public boolean isClose() {
        return close;
    }

    public void setClose(boolean close) {
        this.close = close;
    }

    public int getRes() {
        return res;
    }

    public void setRes(int res) {
        this.res = res;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public UpdateVerBean getData() {
        return data;
    }

    public void setData(UpdateVerBean data) {
        this.data = data;
    }
}
