/*
 * Abstract base for selectable option items: a display name, a param string, an int option value,
 * a selected flag and an extra tag of type T, carried together as one serializable unit.
 */
package cn.quavatro.xinyu.module.drawing.bean.option;

import java.io.Serializable;

/**
 * @Description: 参数设置项
 */
public abstract class OptionSelectBean<T> implements Serializable {

    /**
     * 选项名
     */
    private String name;

    /**
     * 参数
     */
    private String param;

    /**
     * 值
     */
    private int option;

    /**
     * 是否选中
     */
    private boolean select;

    /**
     * 附加数据
     */
    private T tag;

    /**
     * Leaves name and param null, option 0 and select false, to be filled in through the setters.
     */
    public OptionSelectBean() {
    }

    public OptionSelectBean(String name, String param, int option, boolean select) {
        this.name = name;
        this.param = param;
        this.option = option;
        this.select = select;
    }

    public String getName() {
        return name;
    }

    public int getOption() {
        return option;
    }

    public String getParam() {
        return param;
    }

    public T getTag() {
        return tag;
    }

    public boolean isSelect() {
        return select;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOption(int option) {
        this.option = option;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    /**
     * Returns this for chaining, but as the raw type, so callers get an untyped bean back; like
     * the other fields, the tag is serialized with the item.
     */
    public OptionSelectBean setTag(T tag) {
        this.tag = tag;
        return this;
    }
}
