/*
 * Lifecycle-logging test fragment showing layout test_fragment_test_1; its log lines carry the
 * name TestFragment1.
 */
package cn.quavatro.xinyu.ui.test.fragment;

import android.os.Bundle;
import android.view.ViewGroup;

import cn.quavatro.xinyu.R;

public class TestFragment1 extends TestFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.test_fragment_test_1;
    }

    /**
     * Left empty: nothing in the layout is bound.
     */
    @Override
    protected void initView(ViewGroup layout, Bundle savedInstanceState) {

    }

    @Override
    protected void initData() {

    }
}
