/*
 * Describes a node in the layer tree that answers property lookups and value matches, accepts
 * child layers, reports its scale, applies style changes and links to its parent. The default
 * regroup climbs to the root container and copies one layer's content to every layer that shares a
 * relation.
 */
package app.drawing2;

import android.text.TextUtils;

import app.event.LayerChangeEvent;

import java.util.ArrayList;
import java.util.List;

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

    LayerNode parent();

    /**
     * 重新分组：关联内容 relation 的图层（组内的也算）都取 id 所指图层的内容
     */
    default void regroup(String relation, String id) {
        LayerNode root = this;
        while (root.parent() != null) root = root.parent();
        if (!(root instanceof LayerContainer)) return;
        List<Layer> layers = new ArrayList<>(((LayerContainer) root).getLayers2(true));
        Layer source = null;
        for (int i = 0; i < layers.size(); i++) {
            // A group's children are appended to the list being scanned, and the loop's bound
            // grows with it, so nested groups are flattened at any depth. Groups themselves are
            // never taken as the source.
            if (layers.get(i) instanceof GroupLayer) layers.addAll(((GroupLayer<?>) layers.get(i)).getChildren());
            else if (TextUtils.equals(id, layers.get(i).getId())) source = layers.get(i);
        }
        if (source == null) return;
        String value = source.getData().getContentValue();
        for (Layer layer : layers) {
            // Groups, the source itself and layers that already hold the value are skipped. Only
            // differing layers with the same relation get setValue.
            if (layer != source && !(layer instanceof GroupLayer) && TextUtils.equals(relation, layer.getData().getRelation())
                    && !layer.isSameValue(value)) layer.setValue(value);
        }
    }
}
