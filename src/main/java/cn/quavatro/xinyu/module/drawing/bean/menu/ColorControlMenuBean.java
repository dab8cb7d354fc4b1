package cn.quavatro.xinyu.module.drawing.bean.menu;

/**
 * Control menu item that shows a colour (a fill, a stroke, a path of a vector) and opens the
 * colour picker with it.
 */
public class ColorControlMenuBean extends ControlMenuBean {

    private int color;

    public ColorControlMenuBean(String text, int color, String source, String param) {
        super(text, source, param);
        this.color = color;
    }

    public ColorControlMenuBean(int text, int color, String source, String param) {
        super(text, source, param);
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
