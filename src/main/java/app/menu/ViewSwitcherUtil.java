package app.menu;

/**
 * 界面跳转工具
 */
public final class ViewSwitcherUtil {

    /**
     * 跳转界面视图
     *
     * @param switcher 跳转处理
     * @param name     界面名称
     */
    public static void switchTo(ViewSwitcher switcher,
                                String name) {
        // Passes a null bundle, so a page created by this switch falls back to its savedState.
        switcher.switchTo(name, null);
    }

}
