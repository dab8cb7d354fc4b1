package cn.quavatro.xinyu.module.bean.menu;

/**
 * Menu item whose icon is a glyph of the icon font, drawn in a colour over a round background.
 */
public class CommonFontMenuBean extends CommonMenuBean {

    private int background;
    private int color;

    /**
     * A background of 0 leaves the icon without one.
     */
    public CommonFontMenuBean(int text, int icon, String cmd, String param, int background, int color) {
        super(text, icon, cmd, param);
        this.background = background;
        this.color = color;
    }

    public int getBackground() {
        return background;
    }

    public void setBackground(int background) {
        this.background = background;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
