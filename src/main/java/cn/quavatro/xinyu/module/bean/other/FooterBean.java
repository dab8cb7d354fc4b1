package cn.quavatro.xinyu.module.bean.other;

import cn.quavatro.base.bean.common.BaseBean;

/**
 * Model of a paged list's footer row. Status 0 hides it, 1 shows loading, 2 shows the message,
 * 3 shows the message with a reload button.
 */
public class FooterBean extends BaseBean {

    private int status;
    private String msg;

    public FooterBean() {
    }

    public FooterBean(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    public void set(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
