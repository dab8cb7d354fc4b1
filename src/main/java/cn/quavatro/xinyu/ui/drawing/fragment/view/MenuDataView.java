package cn.quavatro.xinyu.ui.drawing.fragment.view;

/**
 * Callback through which an opened menu panel reports data changes.
 */
public interface MenuDataView {

    /**
     * @param name 调用名字
     * @param action 调用响应
     * @param add 是否为添加
     * @param data 数据
     */
    void onMenuDataChange(String name, String action, boolean add, Object data);
}
