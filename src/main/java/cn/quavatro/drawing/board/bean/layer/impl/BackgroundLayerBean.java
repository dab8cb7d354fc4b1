package cn.quavatro.drawing.board.bean.layer.impl;

import cn.quavatro.drawing.board.bean.params.GradientBean;

/**
 * The board background: a solid colour, a gradient or an image (the image fields come from
 * ImageLayerBean). A non-zero colour wins over the others.
 */
public class BackgroundLayerBean extends ImageLayerBean {

    private static final long serialVersionUID = -2395842237160961358L;

    private int color;
    private GradientBean gradient;

    /**
     * cate 1 marks the background.
     */
    public BackgroundLayerBean() {
        super(1);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public GradientBean getGradient() {
        return gradient;
    }

    public void setGradient(GradientBean gradient) {
        this.gradient = gradient;
    }

    @Override
    public String getTypeName() {
        return "背景";
    }
}
