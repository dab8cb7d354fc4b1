/*
 * Groups a title and a data string with a list of PosterSource entries kept in ts. It has plain
 * getters and setters and no checks.
 */
package cn.quavatro.xinyu.module.bean.poster;

import cn.quavatro.base.bean.common.BaseBean;
import cn.quavatro.xinyu.module.bean.PosterSource;

import java.util.List;

public class PosterFeedSubjectDataBean extends BaseBean {

    private static final long serialVersionUID = 26173671143371672L;
    /**
     * The list is stored and returned as the same reference, so changes made through getTs() alter
     * this bean.
     */
    private List<PosterSource> ts;
    private String title;
    private String data;

    public String getData() {
        return data;
    }

    public String getTitle() {
        return title;
    }

    public List<PosterSource> getTs() {
        return ts;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTs(List<PosterSource> ts) {
        this.ts = ts;
    }
}
