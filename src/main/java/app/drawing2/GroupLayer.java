/*
 * A layer that wraps a group element and owns child layers built from the element's drawing
 * layers; drawing, attributes, styles and refresh fan out to the non-null children. Hit testing
 * maps the point into the group's unrotated local frame and records the topmost hit child in
 * selected_index, which findSelected and getSelectedBounds read. Structural edits (insert, remove,
 * swap, grouping in obtainLayer, ungrouping in containsLayer) change the children list, and most
 * then call updateBounds. updateBounds rebuilds the element's layer list and refits the group box
 * to the children's rotated bounds. When the group has a parent and sits at depth 1, edits also
 * emit LayerChangeEvent items through applyStyle.
 */
package app.drawing2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.editor.group.DrawingLayer;
import app.event.LayerChangeEvent;
import app.geometry.DensityUtil;

public class GroupLayer<T extends app.editor.group.GroupLayer> extends Layer<T> implements app.drawing2.LayerNode, app.drawing2.LayerContainer {

    /**
     * Stacking order from back to front: drawContent paints in list order and hitTest scans from
     * the end, so a higher index lies on top.
     */
    public final List<Layer> children = new ArrayList<>();

    /**
     * Position in children of the child hit by the last hitTest, or -1; only hitTest writes it, so
     * inserts, removals and swaps do not adjust it.
     */
    public int selected_index = -1;

    /**
     * Packs a position and a sub-order into one key, sortKey = index * 100 + start, so sorting
     * orders by position first and by start within a position. For index 3 and start 5 the key is
     * 305, and getIndex gives 305 / 100 = 3; start must stay in 0..99 for that to hold, and index
     * -1 becomes 99999 so unknown positions sort last.
     */
    public static class IndexedLayer implements Comparable<app.drawing2.GroupLayer.IndexedLayer> {
        public final int sortKey;
        public final Layer layer;
        public IndexedLayer(int index, Layer layer) {
            this(index, layer, 0);
        }

        public IndexedLayer(int index, Layer layer, int start) {
            this.sortKey = (index == -1 ? 99999 : index) * 100 + start;
            this.layer = layer;
        }

        @Override
        public int compareTo(app.drawing2.GroupLayer.IndexedLayer other) {
            return sortKey - other.sortKey;
        }

        public int getIndex() {
            final int index = sortKey / 100;
            // For index -1 the key is 9999900, so 9999900 / 100 = 99999 maps back to -1.
            return index == 99999 ? -1 : index;
        }

        public Layer getLayer(){
            return layer;
        }
    }

    public GroupLayer(@NonNull T groupElement) {
        super(groupElement);
        children.clear();
        // Elements that createLayer maps to null get no child, and updateBounds then rebuilds the
        // element's layer list from the children alone.
        for (DrawingLayer element : groupElement.getLayers()) {
            Layer child = DrawingLayerHelper.createLayer(element);
            if (child != null){
                children.add(child);
            }
        }
        updateBounds();
    }

    /**
     * With dispatch set, descends through nested groups along each group's selected_index; a
     * nested group with no selection makes the result null rather than that group.
     */
    public Layer findSelected(boolean dispatch) {
        if(selected_index >= 0 && selected_index < children.size()){
            Layer layer = children.get(selected_index);
            if(dispatch && layer != null){
                if(layer instanceof app.drawing2.GroupLayer){
                    return ((app.drawing2.GroupLayer<?>) layer).findSelected(dispatch);
                }
            }
            return layer;
        }
        return null;
    }

    public Layer findDeepSelected(){
        return findSelected(true);
    }

    public List<Layer> getChildren() {
        return children;
    }

    @Override
    public void drawContent(Canvas canvas, boolean disabled, T element,  Paint paint, Map<String, String> args) {
        for(Layer child : children){
            if(child != null){
                child.draw(canvas, disabled, true, args);
            }
        }
    }

    @Override
    public boolean hitTest(float x, float y, Map<String, String> args) {
        // Cleared first so a miss, or a hit on the group box with no child under the point, leaves
        // nothing selected.
        selected_index = -1;
        if(super.hitTest(x, y, args)){
            DrawingLayer element = getElement();
            // 将坐标反向旋转到组内坐标系
            final double radians = Math.toRadians(-element.getRotation());
            final float sinA = (float) Math.sin(radians);
            final float cosA = (float) Math.cos(radians);
            final float tx = element.getW() / 2f;
            final float ty = element.getH() /2f;
            // Moves the point relative to the group's centre, rotates it by minus the group
            // rotation, then adds the centre back to give group-local coordinates. For a group at
            // (100,100), 40x20 and rotated 90°, the point (120,130) gives fx=0 and fy=20, with
            // sin=-1 and cos=0, so dx=40 and dy=10.
            final float fx = x - element.getX() - tx;
            final float fy = y - element.getY() - ty;
            final float dx = fx * cosA - fy * sinA + tx;
            final float dy = fx * sinA + fy * cosA + ty;
            // Scans from the topmost child, so when children overlap the one drawn last is
            // selected.
            for(int i = children.size() - 1; i >= 0; i--){
                Layer child = children.get(i);
                if(child != null && child.hitTest(dx, dy, args)){
                    selected_index = i;
                    return true;
                }
            }
            // The group box itself was hit, so this returns true even when no child matched and
            // selected_index stays -1.
            return true;
        }
        return false;
    }

    @Override
    public void attach(app.drawing2.LayerNode parent) {
        // The group attaches itself first, then attaches only the children that have no parent
        // yet.
        super.attach(parent);
        for(Layer child : children){
            if(child != null && child.parent() == null){
                child.attach(this);
            }
        }
    }

    @Override
    public void detach(app.drawing2.LayerNode parent) {
        // Children are detached before the group, the reverse of the order in attach.
        for(Layer child : children){
            if(child != null && child.parent() != null){
                child.detach(this);
            }
        }
        super.detach(parent);
    }

    @Override
    public void setAttribute(String name, int value) {
        // Every non-null child gets the attribute before the group does.
        for(Layer child : children){
            if(child != null){
                child.setAttribute(name, value);
            }
        }
        super.setAttribute(name, value);
    }

    @Override
    public boolean matchesCondition(String condition) {
        return false;
    }

    @Override
    public void setBounds(float x, float y, float w, float h) {
        // New-to-current size ratios: resizing a 200-wide group to 100 gives scaleX 0.5. If either
        // ratio differs from 1 by more than 0.0001, every child element is scaled and refreshed
        // before super stores the new bounds.
        float scaleX = w / getElement().getW();
        float scaleY = h / getElement().getH();
        // 缩放子元素
        if(Math.abs(1f - scaleX) > 0.0001 || Math.abs(1f - scaleY) > 0.0001){
            for(Layer child : children){
                if(child != null){
                    child.getElement().scale(scaleX, scaleY);
                    child.refresh();
                }
            }
        }
        super.setBounds(x, y, w, h);
    }

    @Override
    public void setAlpha(float a) {
        // Clamped to 0..1, so 1.3 becomes 1; the element is updated and notified only when the
        // value moves by more than 0.0001.
        a = Math.max(0f, Math.min(a, 1f));
        if(Math.abs(a - getElement().getAlpha()) > 0.0001){
            getElement().setAlpha(a);
            refresh();
            notifyChanged(true);
        }
    }

    @Override
    public String getString(String key) {
        return NodeUtils.getValue(this, key);
    }

    @Override
    public void addLayers(Layer... layers) {
        // The passed layers are not used; when the parent is a LayerContainer, this group passes
        // itself to the parent's addLayers.
        if(parent() != null && parent() instanceof app.drawing2.LayerContainer){
            ((app.drawing2.LayerContainer) parent()).addLayers(this);
        }
    }

    @Override
    public boolean removeLayers(Layer... layers) {
        if(layers == null || layers.length < 1){
            return false;
        }
        List<LayerChangeEvent.Item> deleteLayers = new ArrayList<>();
        Layer layer = null;
        // Walks the array from the end. Each recorded index is the child's position at the moment
        // it is removed, after earlier removals in this loop.
        for(int i = layers.length - 1; i >= 0; i--){
            layer = layers[i];
            int index = layer == null ? -1 : children.indexOf(layer);
            if(index < 0){
                continue;
            }

            children.remove(index);
            layer.detach(this);
            // 记录删除事件
            if(parent() != null && getDepth() == 1){
                deleteLayers.add(new LayerChangeEvent.Item(index, layer.cloneElement()));
            }
        }
        updateBounds();
        if(deleteLayers.size() > 0){
            LayerChangeEvent event = LayerChangeEvent.obtain("remove", deleteLayers);
            applyStyle(event);
        }

        // Both calls use neither argument: addLayers hands this group to its parent, and addChild
        // only calls notifyChanged(true). True is returned for any non-empty array, even when none
        // of its layers was a child.
        addLayers(layers);
        addChild(layer);

        return true;
    }

    @Override
    public boolean matchesValue(String key, String values) {
        return NodeUtils.matchesValue(this, key, values);
    }

    @Override
    public void addChild(Layer child) {
        // The child argument is not used; this only sends a shape-changed notification.
        notifyChanged(true);
    }

    @Override
    public void applyStyle(LayerChangeEvent event) {
        NodeUtils.applyStyle(this, event);
    }

    /**
     *  通过指定样式更新子图层
     *
     *  @param name  样式名称
     *  @param value 样式内容
     *
     *  @return 是否有子图层更新
     *
     */
    @Override
    public boolean updateStyle(String name, String value) {
        // Every child is asked, with no early exit, so the style reaches all children even after
        // one reports a change.
        boolean result = false;
        for (Layer child : children) {
            if(child.updateStyle(name, value)){
                result = true;
            }
        }
        return result;
    }

    @Override
    public int indexOfLayer(@NonNull Layer child) {
        return children.indexOf(child);
    }

    @Override
    public int getLayerCount() {
        return children.size();
    }

    @Override
    public List<Layer> getLayers2(boolean reverse) {
        // With reverse true it returns a new ArrayList holding the children in the same order.
        // With false it returns the live list, so changes the caller makes alter this group.
        return reverse ? new ArrayList<>(children) : children;
    }


    @Override
    public boolean insertLayers(int index, Layer... layers) {
        if(layers == null || layers.length < 1){
            return false;
        }

        List<LayerChangeEvent.Item> insertShapes = new ArrayList<>();
        // A position out of range appends: with 3 children, index 7 or -1 becomes 3.
        if(index < 0 || index > children.size()){
            index = children.size();
        }
        Layer layer = null;
        List<Layer> added = new ArrayList<>();
        // Inserting from the last array element to the first at one fixed index keeps the array
        // order. For [A, B] at 1, B goes to 1 and then A goes to 1, pushing B to 2. Nulls and
        // layers already present are skipped, and each layer is attached before it is inserted.
        for(int i = layers.length - 1; i >= 0; i--){
            layer = layers[i];
            if(layer == null || children.contains(layer)){
                continue;
            }
            layer.attach(this);
            children.add(index, layer);
            added.add(layer);
        }
        // 记录插入事件
        if(parent() != null && getDepth() == 1){
            // Positions are looked up after every insertion, so the events carry final indices.
            for(Layer item : added) insertShapes.add(new LayerChangeEvent.Item(children.indexOf(item), item.cloneElement()));
        }
        updateBounds();
        if(insertShapes.size() > 0){
            applyStyle(LayerChangeEvent.obtain("add", insertShapes)
                    .param(getTag()));
        }

        addLayers(layers);
        // layer is the last one the loop looked at, which is the first array element and may have
        // been skipped; addChild ignores it anyway.
        addChild(layer);

        return true;
    }

    @Override
    public boolean swapLayers(int fromPosition, int toPosition) {

        // Both positions must be valid, or the method returns false with no change; the move event
        // carries the positions from before the swap.
        if(fromPosition >= 0 && toPosition >= 0 && fromPosition < children.size() && toPosition < children.size()){
            if(parent() != null && getDepth() == 1){
                applyStyle(LayerChangeEvent.obtain("move", fromPosition, toPosition));
            }
            Collections.swap(children, fromPosition, toPosition);
            notifyChanged(true);
            return true;
        }
        return false;
    }

    /**
     *  聚合子图层
     *
     *  @param children 聚合的子图层
     *
     *  @return 聚合后的容器图层
     *
     */
    @Override
    @SuppressWarnings("unchecked")
    public app.drawing2.GroupLayer obtainLayer(Layer... children) {
        // At least two arguments are required. Only those that are current children are used, and
        // each one is detached from this group.
        if(children == null || children.length < 2){
            return null;
        }

        List<IndexedLayer> list = new ArrayList<>();
        for(Layer layer : children){
            int index = this.children.indexOf(layer);
            if(index >= 0){
                list.add(new IndexedLayer(index, layer));
                layer.detach(this);
            }
        }

        // A single matching child is enough, so two arguments with only one child among them still
        // produce a group of one.
        if(list.size() < 1){
            return null;
        }

        // Sorting by old position keeps the members' stacking order. Every member sat at or after
        // the lowest position, so that position still marks the right spot after they are removed,
        // and the new group goes there.
        Collections.sort(list);

        int index = list.get(0).getIndex();

        app.drawing2.GroupLayer group = new app.drawing2.GroupLayer<>(new app.editor.group.GroupLayer());
        List<Layer> members = new ArrayList<>();
        for(IndexedLayer layer : list){
            members.add(layer.getLayer());
            this.children.remove(layer.getLayer());
        }
        // 将子图层加入聚合图层
        group.insertLayers(-1, members.toArray(new Layer[members.size()]));

        // 更新图层信息
        if(parent() != null){
            // The new group is attached only when this group is itself attached to a parent.
            group.attach(this);
        }

        // 新生成的图层需要添加到图层中
        this.children.add(index, group);

        // 通知父容器
        addLayers(group);
        addChild(group);
        return group;
    }

    @Override
    public boolean containsLayer(app.drawing2.GroupLayer child) {
        // Dissolves the given child group into this one and returns false if it is not a direct
        // child.
        final int index = child == null ? -1 : this.children.indexOf(child);
        if(index < 0){
            return false;
        }

        // 取消分组图层与父图层的绑定
        child.detach(this);
        children.remove(child);

        List<Layer> layers = child.getChildren();
        int length = layers.size();
        // 重新加入图层（逆序）
        for(int i = length - 1; i >= 0; i--){
            Layer layer = layers.get(i);
            child.applyParentTransform(layer);
            if(parent() != null){
                layer.attach(this);
            }
            children.add(index, layer);
        }

        // 更新父图层的分组数据
        addLayers(child);
        addChild(child);

        return true;
    }

    @Override
    public float getScaleX() {
        // Both axes return the same NodeUtils.getParentScale value.
        return NodeUtils.getParentScale(this);
    }

    @Override
    public float getScaleY() {
        return NodeUtils.getParentScale(this);
    }

    /**
     *  刷新子图层及自身
     *
     */
    @Override
    public void refresh() {
        // Children refresh before the group itself.
        for(Layer child : children){
            if(child != null){
                child.refresh();
            }
        }
        super.refresh();
    }

    /**
     * Only direct children count, because findSelected is called without dispatch. Returns 0 and
     * leaves bounds untouched when bounds is null; returns 0 and empties bounds when nothing is
     * selected. A child at (10,20), 30x40, with scale 2 and offset (5,5) gives (25,45,85,125), and
     * the child's rotation is returned.
     */
    public float getSelectedBounds(float offsetX, float offsetY, float scale, RectF bounds){
        if(bounds == null){
            return 0f;
        }

        Layer child = findSelected(false);
        if(child == null){
            bounds.setEmpty();
            return 0f;
        }
        bounds.set(0f, 0f, child.getElement().getW() * scale, child.getElement().getH() * scale);
        bounds.offset(offsetX + child.getElement().getX() * scale, offsetY + child.getElement().getY() * scale);
        return child.getElement().getRotation();
    }

    /**
     * Returns at once when there are no children, so the element's layer list is left as it was.
     */
    public void updateBounds(){
        if(children == null || children.size() <= 0){
            return;
        }
        DrawingLayer element;
        RectF area;
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = - Float.MAX_VALUE, maxY = - Float.MAX_VALUE;
        // The element's layer list is rebuilt from the non-null children in stacking order.
        getElement().getLayers().clear();
        for (Layer child : children) {
            element = child == null ? null : child.getElement();
            if(element == null){
                continue;
            }

            getElement().getLayers().add(element);
            // Nested groups are fitted first so their boxes are current before they are measured
            // here.
            if(child instanceof app.drawing2.GroupLayer){
                ((app.drawing2.GroupLayer<?>) child).updateBounds();
            }
            area = DensityUtil.getRotatedBounds(element.getX(), element.getY(), element.getW(), element.getH(), element.getRotation());
            minX = Math.min(area.left, minX);
            minY = Math.min(area.top, minY);
            maxX = Math.max(area.right, maxX);
            maxY = Math.max(area.bottom, maxY);
        }
        // The bounds stay at their sentinels only if no child had an element, and then nothing is
        // resized.
        if(minX < Float.MAX_VALUE && minY < Float.MAX_VALUE && maxX > - Float.MAX_VALUE && maxY > - Float.MAX_VALUE){
            // Refits when the union is off the origin or its size differs by more than 0.001. A
            // union of (10,5)-(60,45) in a group at (100,100) moves the group to (110,105) at
            // 50x40 and shifts each child by (-10,-5), so the children stay in place on the
            // canvas.
            if(Math.abs(minX) > 0.001 || Math.abs(minY) > 0.001
                    || Math.abs((maxX - minX) - getElement().getW()) > 0.001
                    || Math.abs((maxY - minY) - getElement().getH()) > 0.001){
                // 自动更新容器位置大小
                getElement().resize(getElement().getX() + minX, getElement().getY() + minY, maxX - minX, maxY - minY);
                // 执行位置调整
                for(Layer child : children){
                    if(child == null){
                        continue;
                    }

                    // 子元素坐标随容器原点偏移
                    child.getElement().offset(-minX, -minY);
                }
            }
        }
    }

    /**
     * Converts a child's group-local geometry to this group's parent frame. Alpha multiplies, so
     * 0.5 under 0.8 becomes 0.4, and the rotations add.
     */
    public void applyParentTransform(@NonNull Layer layer){
        DrawingLayer parentElement = getElement();
        DrawingLayer layerElement = layer.getElement();
        layerElement.setAlpha(layerElement.getAlpha() * parentElement.getAlpha());
        layerElement.setRotation(layerElement.getRotation() + parentElement.getRotation());
        // Below 0.01 degrees the group is treated as unrotated, and the child is simply moved by
        // the group's origin.
        if(Math.abs(parentElement.getRotation()) < 0.01){
            // 角度为0直接偏移坐标
            layerElement.offset(parentElement.getX(), parentElement.getY());
        }else{
            // (x - dx, y - dy) is the child's centre measured from the group's centre. It is
            // passed to rotatePoint with the group's rotation, and adding the group origin and dx,
            // dy turns the result back into a top-left corner.
            float dx = parentElement.getW() / 2f - layerElement.getW() / 2f;
            float dy = parentElement.getH() / 2f - layerElement.getH() / 2f;
            float[] point = DensityUtil.rotatePoint(layerElement.getX() - dx, layerElement.getY() - dy, parentElement.getRotation());
            layerElement.setX(parentElement.getX() + point[0] + dx);
            layerElement.setY(parentElement.getY() + point[1] + dy);
        }
        layer.refresh();
    }

    public boolean containsChild(Layer layer){
        return layer != null && children.contains(layer);
    }

    /**
     * When the parent is a LayerContainer, passes this group to its containsLayer, which for a
     * GroupLayer parent dissolves this group into it. It returns true in that case whatever that
     * call returns.
     */
    public boolean removeFromParent(){
        LayerNode parent = parent();
        if(parent != null && parent instanceof LayerContainer){
            ((LayerContainer) parent).containsLayer(this);
            return true;
        }
        return false;
    }

    @Override
    public T cloneElement() {
        // The copy's layer list is replaced by clones of each child's element in stacking order
        // before computeGroupSize runs on the copy.
        T copy = super.cloneElement();

        copy.getLayers().clear();
        for(Layer child : children){
            copy.getLayers().add(child.cloneElement());
        }
        copy.computeGroupSize();
        return copy;
    }
}
