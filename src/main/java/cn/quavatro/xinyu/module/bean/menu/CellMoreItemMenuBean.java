/*
 * Extends the cell menu item with a description and an int icon.
 */
package cn.quavatro.xinyu.module.bean.menu;

public class CellMoreItemMenuBean extends CellItemMenuBean {

    private String desc;
    /**
     * Kept apart from the parent's String icon, which the constructor sets to null, so getIcon()
     * returns null and this value is read only through getResIcon().
     */
    private int icon;

    public CellMoreItemMenuBean(String text, String desc,int icon,String cmd, String param) {
        super(text,null, cmd, param);
        this.desc = desc;
        this.icon = icon;
    }

    public String getDesc() {
        return desc;
    }

    public int getResIcon() {
        return icon;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setResIcon(int icon) {
        this.icon = icon;
    }
}
