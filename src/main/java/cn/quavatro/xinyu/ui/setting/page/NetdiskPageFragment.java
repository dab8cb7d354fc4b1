/*
 * Page fragment whose overrides do nothing: it restores and saves no state, reports layout id 0,
 * and does no work when its view is set up or its data is loaded.
 */
package cn.quavatro.xinyu.ui.setting.page;

import android.os.Bundle;
import android.view.View;

import cn.quavatro.ui.FragmentHandlerActivity;

import java.io.Serializable;
import java.util.HashMap;

public class NetdiskPageFragment extends FragmentHandlerActivity.HandlerFragment {

    @Override
    public boolean recoverState(Bundle recoverArgs, HashMap<String, Serializable> recoverData) {
        return false;
    }

    @Override
    public boolean saveState(Bundle saveArgs, HashMap<String, Serializable> saveData) {
        return false;
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void loadData() {
    }

    @Override
    public void initView(View contentView) {
    }
}
