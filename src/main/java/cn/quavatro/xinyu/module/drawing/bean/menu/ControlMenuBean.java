/*
 * Serializable data for one control-menu entry: display text, a source and param string, active
 * and selected flags, and an untyped tag. Text is given either as a string or as a string resource
 * id that is resolved once in the constructor, and the flags start false and the tag null until
 * they are set.
 */
package cn.quavatro.xinyu.module.drawing.bean.menu;

import java.io.Serializable;

import app.display.DisplayUtils;

/**
 * @Description: 控制菜单bean
 */
public class ControlMenuBean implements Serializable{

    private static final long serialVersionUID = -9215249115774186891L;

    /**
     * 文本
     */
    private String text;
    /**
     * 状态(激活/不激活)
     */
    private boolean state;
    /**
     * 选中状态
     */
    private boolean select;
    /**
     * 来源
     */
    private String source;
    /**
     * 参数
     */
    private String param;

    /**
     * 额外的数据
     */
    private Object tag;

    public ControlMenuBean(String text, String source, String param){
        this.text = text;
        this.source = source;
        this.param = param;
    }

    public ControlMenuBean(int textResId, String source, String param) {
        // A resource id of 0 means no text: the field is set to null and no resource lookup is
        // made.
        this.text = textResId == 0 ? null : DisplayUtils.getResources().getString(textResId);
        this.source = source;
        this.param = param;
    }

    public String getParam() {
        return param;
    }

    public String getSource() {
        return source;
    }

    public Object getTag() {
        return tag;
    }

    public String getText() {
        return text;
    }

    public boolean isSelect() {
        return select;
    }

    public boolean isState() {
        return state;
    }

    public void setParam(String param) {
        this.param = param;
    }
    public void setSelect(boolean selected) {
        this.select = selected;
    }
    public void setSource(String source) {
        this.source = source;
    }
    public void setState(boolean status) {
        this.state = status;
    }
    /**
     * Unlike the other setters it returns this, so a tag can be attached in the same expression as
     * the constructor; the tag is serialized with the bean, so it must itself be serializable or
     * writing the bean fails.
     */
    public ControlMenuBean setTag(Object tag) {
        this.tag = tag;
        return this;
    }
    public void setText(String text) {
        this.text = text;
    }
}
