package cn.quavatro.xinyu.module.bean.layer;

import cn.quavatro.base.bean.common.BaseBean;

/**
 * One colour of a shape layer, shown as a swatch in the shape menu.
 */
public class ColorBean extends BaseBean {

    private int color;

    public ColorBean(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
