/*
 * An option item that adds an icon address string to its parent's name, param, option value and
 * selected flag; it extends the raw parent type, so its tag is an untyped Object.
 */
package cn.quavatro.xinyu.module.drawing.bean.option;

/**
 * @Description: 图片类型的图标选项
 */
public class ImageOptionSelectBean extends OptionSelectBean {

    private static final long serialVersionUID = -6784453161932125549L;

    /**
     * 图标地址
     */
    private String icon;


    public ImageOptionSelectBean() {
    }

    public ImageOptionSelectBean(String name, String param, int option, boolean select,String icon) {
        super(name, param, option, select);
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
