/*
 * Presenter for the main screen: init builds the tab list in display order and pushes it to the
 * view through updateTabView. getIconRes maps a tab tag to its drawable. The tag strings set in
 * init are the same keys getIconRes compares against, so a renamed or added tab must change in
 * both places.
 */
package cn.quavatro.xinyu.ui.main;

import android.os.Bundle;
import android.text.TextUtils;

import cn.quavatro.base.core.ui.mvp.presenter.BasePresenter;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.base.DataMultipleFragment;
import cn.quavatro.xinyu.ui.home.fragment.setting.SettingFragment;
import cn.quavatro.xinyu.ui.main.bean.TabFragmentBean;
import cn.quavatro.xinyu.ui.main.fragment.design.DesignFragment;

import java.util.ArrayList;
import java.util.List;

public class MainViewPresenter  extends BasePresenter<IMainView> {

    public MainViewPresenter(IMainView view){
        super(view);
    }

    @Override
    public void init() {
        // Tabs appear in list order. Only the template tab gets an argument Bundle; the design and
        // setting tabs pass null.
        List<TabFragmentBean> fragmentBeans = new ArrayList<>();
        fragmentBeans.add(new TabFragmentBean("模版中心", "template", DataMultipleFragment.class, new Bundle(),"template"));
        fragmentBeans.add(new TabFragmentBean("我的设计", "design", DesignFragment.class, null,"design"));
        fragmentBeans.add(new TabFragmentBean("系统设置", "setting", SettingFragment.class, null,"setting"));
        mInterfaceView.updateTabView(fragmentBeans);
    }

    @Override
    public void exit() {

    }

    private TabFragmentBean getTabFragment(String tag, String title, String className, String param){

        if(TextUtils.isEmpty(tag)){
            return null;
        }
        if(TextUtils.isEmpty(title)){

        }
        return null;
    }

    /**
     * Nested ternary over the three tab tags. An unknown or null tag falls back to the template
     * icon; for example "foo" yields tab_home_btn_template.
     */
    public int getIconRes(String tag){
        return "template".equals(tag)? R.drawable.tab_home_btn_template:("design".equals(tag)?R.drawable.tab_home_btn_design:
                ("setting".equals(tag)?R.drawable.tab_home_btn_setting:R.drawable.tab_home_btn_template));
    }
}
