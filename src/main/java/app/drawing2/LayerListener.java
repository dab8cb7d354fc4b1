package app.drawing2;

/**
 * 图层的监听器
 */
public interface LayerListener {

    /**
     * 属性值改变
     */
    boolean onValueChanged(Layer layer, String uuid);

    /**
     * 图层更新
     */
    void onLayerUpdated(Layer layer);
}
