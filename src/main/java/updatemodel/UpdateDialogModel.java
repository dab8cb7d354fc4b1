package updatemodel;

import java.io.Serializable;

import update.model.UpdateData;

/**
 * What the update dialog shows: title, change notes, button text, whether it may be closed, the
 * top picture (0 or below for the default one) and the offered version.
 */
public class UpdateDialogModel implements Serializable {

    private String title;
    private String desc;
    private String button;
    private boolean close = true;
    private int res;
    private UpdateData data;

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

    public UpdateData getData() {
        return data;
    }

    public void setData(UpdateData data) {
        this.data = data;
    }
}
