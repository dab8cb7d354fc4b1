package cn.quavatro.base.bean.common;

import android.text.TextUtils;

/**
 * The description that a list answer may carry for the page it belongs to: a title and a text
 * shown above the items.
 */
public class DescInfoBean extends BaseBean {

    private String title;
    private String desc;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(title) || !TextUtils.isEmpty(desc);
    }
}
