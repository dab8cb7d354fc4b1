package cn.quavatro.base.bean.common;

/**
 * End-of-list marker put after the last page of a list; its title is the text the list shows
 * there.
 */
public class NoDataBean extends BaseBean {

    private String title;

    public NoDataBean() {
    }

    public NoDataBean(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
