package cn.quavatro.core.bean.tab;

import java.io.Serializable;

/**
 * One tab of the main tab bar: the page it opens (view, with its param string), its label, its
 * icon ("image|fresco|lottie,source[,selected]"), the layout variant (type) and the badge key it
 * subscribes to ("key[,num]").
 */
public class TabViewBean implements Serializable {

    private String view;
    private String name;
    private String icon;
    private String param;
    private String type;
    private String subscibe;

    public TabViewBean() {
    }

    public TabViewBean(String view, String name, String icon) {
        this.view = view;
        this.name = name;
        this.icon = icon;
    }

    public String getView() {
        return view;
    }

    public void setView(String view) {
        this.view = view;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getType() {
        return type;
    }

    public String getSubscibe() {
        return subscibe;
    }
}
