/*
 * Holds named lists of picked items and an optional style map, and applies both to a Design. A
 * group stored with mode set also gets a mode_ key marker, which makes applyTo pass repeat to
 * DrawingLayerHelper.applyGroup. Each applyTo call hands every real group over, rotated by a
 * per-key counter kept in rotationCounts, so successive designs continue through the items. The
 * styles are applied after the groups.
 */
package resource;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.drawing.design.Design;
import app.drawing2.DrawingLayerHelper;

/**
 * <b>class: </b> ResourceGroups<br>
 * <b> description: </b> 资源分组，将多选的数据按分组存放<br>
 * <b> remark: </b> 定义的group列表，以 mode_%key%为取模法则标识。
 */
public class ResourceGroups {

    public Map<String, List> groups;                               // 分组数据
    public HashMap<String, HashMap<String, String>> styleMap;      // 样式
    public Map<String, Integer> rotationCounts;                    // 循环指数

    public ResourceGroups putGroupItems(String key, boolean mode, Object... items) {
        // Null items are dropped, and the group is stored only if at least one item remains.
        if (TextUtils.isEmpty(key) || items == null || items.length <= 0) return this;
        List list = new ArrayList<Object>();
        for (Object item : items) {
            if (item != null) list.add(item);
        }
        if (list.size() > 0) this.putGroup(key, mode, list);
        return this;
    }

    /**
     * 压入一个分组，如果该分组已经设置，则覆盖设置
     *
     * @param key   分组名
     * @param mode  是否取模使用
     * @param items 分组数据
     * @return 当前
     */
    public ResourceGroups putGroup(String key, boolean mode, List items) {
        if (TextUtils.isEmpty(key) || items == null || items.size() <= 0) return this;
        if (this.groups == null) this.groups = new ArrayMap<String, List>();
        this.groups.put(key, items);
        // The marker list stays empty; applyTo checks only that it is present, to choose repeat
        // mode. Storing a group without mode removes any old marker.
        if (mode) this.groups.put("mode_" + key, new ArrayList<>());
        else this.groups.remove("mode_" + key);
        return this;
    }

    public List getGroup(String key) {
        return TextUtils.isEmpty(key) ? null :   // 不允许使用空分组名获取组值
                groups == null ? null : groups.get(key);
    }

    public boolean hasGroups() {
        return groups != null && groups.size() > 0;
    }


    /**
     * Returns a copy of the group rotated by offset modulo its size, so [a, b, c] at offset 4
     * gives [b, c, a]. groups must be set and must contain key, as applyTo ensures.
     */
    public final List rotatedItems(String key, int offset) {
        List items = new ArrayList<Object>();
        List src = groups.get(key);
        final int len = src.size();
        for (int i = 0; i < len; i++) {
            items.add(src.get((offset + i) % len));
        }
        return items;
    }

    public ResourceGroups setStyleMap(HashMap<String, HashMap<String, String>> styleMap) {
        this.styleMap = styleMap;
        return this;
    }

    /**
     * 使用样式
     *
     * @param design 被样式设计
     */
    public Design applyTo(Design design) {
        if (groups != null && groups.size() > 0 && design != null) {
            for (String key : groups.keySet()) {
                if (key == null || key.startsWith("mode_")) {
                    // 先跳过取模项，只加载实际项
                    continue;
                }
                if (rotationCounts == null) {
                    rotationCounts = new HashMap<>();
                }
                Integer count = rotationCounts.get(key);
                if (count == null) {
                    count = 0;
                }
                Integer inCount = DrawingLayerHelper.applyGroup(design, groups.containsKey("mode_" + key) ? "repeat" : null, key, rotatedItems(key, count));
                // The counter grows by what applyGroup returns, so the next applyTo starts further
                // into the list: after 2 of [a, b, c] are used, the next call begins at c.
                rotationCounts.put(key, count+inCount);
            }
        }
        // Styles go on after the groups; with no styles, the design is returned as is.
        return styleMap != null && styleMap.size() > 0 && design != null ? DrawingLayerHelper.applyStyles(design, styleMap) : design;
    }
}
