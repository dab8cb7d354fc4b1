/*
 * Fills text or image sources into the layers of a DrawingView whose config property equals the
 * given property, taking values from the front of the extracted list. replaceInDrawing visits the
 * address layer, the background and then each layer of getLayers3; replaceInElement recurses into
 * group children before testing the group itself. Each match removes the value from the caller's
 * list, and in "repeat" mode appends it back so values cycle.
 */
package app.toast;

import android.text.TextUtils;

import cn.quavatro.drawing.DrawingView;

import java.util.List;

import app.drawing2.DrawingLabel;
import app.drawing2.GroupLayer;
import app.drawing2.ImageLayer;
import app.drawing2.Layer;

public class DrawingTextReplacer {

    /**
     * 根据属性配置的提示语，动态配置指定特性(标识ID)的文字内容
     *
     * @param view      编辑器实例
     * @param mode      模式，repeat表示重复设置，其他值按顺序设置一次
     * @param property  属性数据，对应图层的属性标识
     * @param extracted 提取的文字数据
     */
    public static void replaceInDrawing(DrawingView view, String mode, String property, List extracted) {
        if (view == null || TextUtils.isEmpty(property) || extracted == null || extracted.size() < 1) {
            return;
        }
        // Both layers are changed in place; the returned references are not needed here.
        replaceInElement(view.getLayerManager().getAddress(), mode, property, extracted);
        replaceInElement(view.getLayerManager().getBackground2(), mode, property, extracted);
        List list = view.getLayerManager().getLayers3();
        int total = list == null ? 0 : list.size();
        for (int i = 0; i < total; i++) {
            list.set(i,
                    replaceInElement((Layer) list.get(i), mode, property, extracted));
        }
    }

    /**
     * 单个图层（及其子图层）的文字替换
     *
     * @param layer     要刷新的图层
     * @param mode      模式，repeat表示重复设置，其他值按顺序设置一次
     * @param property  属性数据，对应图层的属性标识
     * @param extracted 提取的文字数据
     */
    public static <T extends Layer> T replaceInElement(T layer, String mode, String property, List extracted) {
        if (layer == null || TextUtils.isEmpty(property) || extracted == null
                || extracted.size() < 1) {
            return layer;
        }
        if (layer instanceof GroupLayer) {
            List subs = ((GroupLayer) layer).getChildren();
            // Children are handled depth-first before the group, so nested matches take values
            // first.
            int total = subs.size();
            for (int i = 0; i < total; i++) {
                replaceInElement((Layer) subs.get(i), mode, property, extracted);
            }
        }
        // 匹配属性
        if (!property.equals(layer.getConfig().getProperty())) {
            return layer;
        }
        // 替换默认文字
        Object text = extracted.remove(0);
        // A null value is consumed and, unlike other values, never appended back.
        if (text == null) {
            return layer;
        }
        // Layers that are neither images nor labels still consume the value but stay unchanged.
        if (layer instanceof ImageLayer) {
            ((ImageLayer) layer).setImage(text.toString(), null);
        } else if (layer instanceof DrawingLabel) {
            ((DrawingLabel) layer).setText(text.toString());
        }
        if ("repeat".equals(mode)) {
            extracted.add(text);
        }
        return layer;
    }
}
