/*
 * View holder hooks called when its drag starts and ends.
 */
package cn.quavatro.base.module.tagdrag.helper;

public interface OnDragVHListener {
    /**
     * Item被选中时触发
     */
    void onItemSelected();
    /**
     * Item结束拖拽时触发
     */
    void onItemFinish();
}
