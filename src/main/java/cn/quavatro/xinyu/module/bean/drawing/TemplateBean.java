package cn.quavatro.xinyu.module.bean.drawing;

import cn.quavatro.base.bean.common.BaseBean;

import com.google.gson.annotations.SerializedName;

/**
 * Template entry of a list: its id and the width to height ratio of its cover.
 */
public class TemplateBean extends BaseBean {

    @SerializedName("scale")
    private float scale;

    public TemplateBean() {
    }

    public TemplateBean(long id, float scale) {
        setId(id);
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }
}
