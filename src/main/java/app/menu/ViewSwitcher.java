package app.menu;

import android.os.Bundle;

/**
 * 内部界面跳转控制
 * 附加生命周期管理
 */
public interface ViewSwitcher {

    /**
     * 添加页面
     *
     * @param name 页面名称
     * @param page 页面处理
     */
    void addPage(String name, ViewPage page);

    /**
     * 获取当前跳转页面名称
     *
     * @return 当前展示名称
     */
    String status();

    /**
     * 获取当前活动界面事件监听处理
     *
     * @return 监听处理
     */
    ChildEventListener getEventListener();

    /**
     * 设置监听
     *
     * @param l 子界面事件监听处理
     */
    void setEventListener(ChildEventListener l);

    /**
     * 跳转到界面页面
     *
     * @param name 页面名称
     */
    void select(String name);

    /**
     * 跳转到指定界面
     *
     * @param name   界面名称
     * @param bundle 跳转时界面参数
     */
    void switchTo(String name, Bundle bundle);

    /**
     * 移除指定的界面，会调用该界面的onRelease
     *
     * @param name 界面名称
     * @return 界面处理
     */
    ViewPage remove(String name);

    /**
     * 释放移除所有界面
     */
    void release();

    /**
     * Receives events that pages send with ViewPage.dispatchEvent; a page finds it only when its
     * view's parent implements ViewSwitcher.
     */
    interface ChildEventListener {

        /**
         * 响应来自界面的事件
         *
         * @param page  事件来源
         * @param event 事件名称
         * @param value 事件参数
         */
        void onChildEvent(ViewPage page, String event, String value);
    }
}
