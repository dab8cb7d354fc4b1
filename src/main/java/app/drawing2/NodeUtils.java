/*
 * Static helpers that forward a query or style change to a node's parent. At the root they fall
 * back: getValue resolves the key through PlaceholderResolver, matchesValue returns false,
 * getParentScale returns 1 and applyStyle does nothing. getScale returns 1 for any node.
 */
package app.drawing2;

import app.link.PlaceholderResolver;
import app.event.LayerChangeEvent;
import app.manager.ServiceLocator;

public final class NodeUtils {

    /**
     * 获取节点缩放比
     */
    public static float getScale(LayerNode node) {
        return 1;
    }

    /**
     * 获取字符串
     */
    public static String getValue(LayerNode node, String key) {
        return node.parent() != null ? node.parent().getString(key)//从父节点获取字符串
                : ServiceLocator.get(PlaceholderResolver.class).replacePlaceholders(key, null);
    }

    public static void applyStyle(LayerNode node, LayerChangeEvent changeEvent) {
        if (node.parent() != null) {
            node.parent().applyStyle(changeEvent);
        }
    }

    /**
     * 获取父节点的缩放比
     */
    public static float getParentScale(LayerNode node) {
        // Only the parent's vertical scale is used.
        return node.parent() != null ? node.parent().getScaleY() : 1;
    }

    public static boolean matchesValue(LayerNode node, String key, String values) {
        return node.parent() != null ? node.parent().matchesValue(key, values) : false;
    }

}
