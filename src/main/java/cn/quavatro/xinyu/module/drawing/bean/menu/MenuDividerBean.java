/*
 * A separator entry with null text, source and param that only carries a drawable id, which is 0
 * until setDrawable is called.
 */
package cn.quavatro.xinyu.module.drawing.bean.menu;

public class MenuDividerBean extends ControlMenuBean {

    private int drawable;

    public MenuDividerBean(){
        super(null, null, null);
    }

    public int getDrawable() {
        return drawable;
    }

    public void setDrawable(int drawable) {
        this.drawable = drawable;
    }
}
