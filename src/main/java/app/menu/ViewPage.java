package app.menu;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * 界面状态描述与保存
 */
public abstract class ViewPage {

    /**
     * Handed to shouldRefresh on the first switch that creates the view, when the caller gave no
     * bundle.
     */
    public final Bundle savedState;
    /**
     * Null until obtainView creates it; the switcher reads and sets it directly.
     */
    public View view;

    /**
     * 构建时传入界面的保存的数据
     *
     * @param savedState 保存的状态数据
     */
    public ViewPage(Bundle savedState) {
        this.savedState = savedState;
    }

    /**
     * 创建一次界面视图，之后会从缓存取该视图
     *
     * @param container 视图切换器
     * @return 界面视图
     */
    public abstract View createView(ViewGroup container);

    /**
     * 当界面视图切换器恢复状态时回调
     *
     * @param name   界面名称标志
     * @param bundle 界面状态数据
     */
    public abstract void saveState(String name, Bundle bundle);

    /**
     * 当界面视图切换器保存状态时回调，可以将界面状态写入bundle
     *
     * @param name   界面名称标志
     * @param bundle 界面状态数据
     */
    public abstract void restoreState(String name, Bundle bundle);

    /**
     * 请求获取界面，会创建和缓存该界面
     *
     * @param container 父界面容器
     * @return 该界面
     */
    public final View obtainView(ViewGroup container) {
        // Created once and then reused, even for another container; a null result means the next
        // call tries again.
        if (view == null) {
            view = createView(container);
        }
        return view;
    }

    /**
     * 切换到其他界面时是否保持该界面可见
     * 默认false，切走时该界面会被隐藏
     *
     * @return 是否保持可见 默认false
     */
    public boolean shouldKeepAlive() {
        return false;
    }

    /**
     * 在每次界面被切换前回调，可以根据bd中的参数进行处理
     * 返回true时不会将该界面设为可见
     * 默认返回false
     *
     * @return 是否自行处理界面显示
     */
    public boolean shouldRefresh(Bundle bd) {
        return false;
    }

    /**
     * 当界面被移除或切换器释放时回调
     */
    public void onRelease() {

    }

    /**
     * 分发事件到父类型中
     *
     * @param event 事件名称
     * @param data  事件参数
     */
    public void dispatchEvent(String event,
                              String data) {
        ViewParent parent = null;
        if (view != null)
            parent = view.getParent();
        // Events are dropped unless the view is attached and its parent implements ViewSwitcher
        // with a listener set.
        if (parent != null && parent instanceof ViewSwitcher) {
            final ViewSwitcher.ChildEventListener listener = ((ViewSwitcher) parent).getEventListener();
            if (listener != null) {
                listener.onChildEvent(this, event, data);
            }
        }
    }

}
