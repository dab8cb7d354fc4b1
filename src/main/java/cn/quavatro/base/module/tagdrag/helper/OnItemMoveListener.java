/*
 * Adapter hook that reorders data when a dragged item passes another.
 */
package cn.quavatro.base.module.tagdrag.helper;

public interface OnItemMoveListener {
    /**
     * 拖拽切换Item的回调
     */
    void onItemMove(int fromPosition, int toPosition);
}
