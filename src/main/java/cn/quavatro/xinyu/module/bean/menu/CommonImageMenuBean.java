/*
 * Common menu item that also carries an int background value.
 */
package cn.quavatro.xinyu.module.bean.menu;

public class CommonImageMenuBean extends CommonMenuBean {

    private int background;

    public CommonImageMenuBean(int text, int icon, String cmd, String param) {
        // Delegates with background 0, the same value an unset int field holds.
        this(text,icon,cmd,param,0);
    }

    public int getBackground() {
        return background;
    }

    public void setBackground(int background) {
        this.background = background;
    }
    public CommonImageMenuBean(int text, int icon, String cmd, String param,int background) {
        super(text,icon,cmd,param);
        this.background = background;
    }
}
