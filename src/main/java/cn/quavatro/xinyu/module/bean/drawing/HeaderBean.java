package cn.quavatro.xinyu.module.bean.drawing;

import cn.quavatro.base.bean.common.BaseBean;

/**
 * The header row of a list (a search field, a header view); param is what it shows, such as the
 * search field's hint.
 */
public class HeaderBean extends BaseBean {

    private String param;

    public HeaderBean() {
    }

    public HeaderBean(String param) {
        this.param = param;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }
}
