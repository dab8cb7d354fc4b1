package cn.quavatro.core.bean;

import cn.quavatro.base.bean.common.BaseBean;
import cn.quavatro.base.bean.common.DescInfoBean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of list items: code 0 means success, hasData is false once the last page was reached,
 * base is the paging mark to send with the next request, header holds the items shown above the
 * list.
 */
public class ResultItemsModel implements Serializable {

    public int code = -1;
    public String msg;
    public boolean hasData = true;
    public String base;
    public List<BaseBean> data;
    public List<BaseBean> header;
    public DescInfoBean desc;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isHasData() {
        return hasData;
    }

    public void setHasData(boolean hasData) {
        this.hasData = hasData;
    }

    public String getBase() {
        return base;
    }

    public void setBase(String base) {
        this.base = base;
    }

    public List<BaseBean> getData() {
        return data;
    }

    @SuppressWarnings("unchecked")
    public void setData(List<? extends BaseBean> data) {
        this.data = (List<BaseBean>) data;
    }

    public List<BaseBean> getHeader() {
        return header;
    }

    @SuppressWarnings("unchecked")
    public void setHeader(List<? extends BaseBean> header) {
        this.header = (List<BaseBean>) header;
    }

    /**
     * The page's description, when the answer carries one.
     */
    public DescInfoBean getDesc() {
        return desc;
    }

    public void setDesc(DescInfoBean desc) {
        this.desc = desc;
    }
}
