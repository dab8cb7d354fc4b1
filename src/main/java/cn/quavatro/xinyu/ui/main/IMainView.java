/*
 * Contract through which the main screen's presenter hands its view the list of tab pages to show.
 */
package cn.quavatro.xinyu.ui.main;

import cn.quavatro.base.core.ui.mvp.view.IBaseInterfaceView;
import cn.quavatro.xinyu.ui.main.bean.TabFragmentBean;

import java.util.List;

public interface IMainView extends IBaseInterfaceView {

    void updateTabView(List<TabFragmentBean> fragmentBeans);
}
