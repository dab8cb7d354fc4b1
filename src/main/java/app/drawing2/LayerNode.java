package app.drawing2;

import app.event.LayerChangeEvent;

public interface LayerNode {

    /**
     * 获取属性值
     */
    String getString(String key);

    /**
     * 判断属性的值
     */
    boolean matchesValue(String key, String values);

    /**
     * 添加一个子级图层
     */
    void addChild(Layer child);

    float getScaleX();

    float getScaleY();

    void applyStyle(LayerChangeEvent action);

    /**
     * Null for a root node; NodeUtils treats null as having no parent.
     */
    LayerNode parent();
}
