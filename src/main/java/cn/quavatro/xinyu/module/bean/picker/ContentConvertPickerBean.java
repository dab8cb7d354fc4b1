/*
 * Picker option pairing a key with a title and an explanation. It is built either with all three
 * values or empty and then filled through the setters.
 */
package cn.quavatro.xinyu.module.bean.picker;

import cn.quavatro.base.bean.common.BaseBean;

public class ContentConvertPickerBean extends BaseBean {

    private String key;
    private String title;
    private String explain;

    /**
     * Leaves all three fields null until the setters run.
     */
    public ContentConvertPickerBean() {
    }

    public String getExplain() {
        return explain;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ContentConvertPickerBean(String key, String title, String explain) {
        this.key = key;
        this.title = title;
        this.explain = explain;
    }
}
