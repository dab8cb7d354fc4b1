package cn.quavatro.base.module.update.bean;

import updatemodel.UpdateDialogModel;

/**
 * What the older module's update dialog shows: UpdateDialogModel's title, notes, button text, top
 * image (res, -1 for the default) and closing, with the colour of the top and the offered version
 * as an UpdateVerBean.
 */
public class UpdateDialogBean extends UpdateDialogModel {

    private int color;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public UpdateVerBean getData() {
        return (UpdateVerBean) super.getData();
    }
}
