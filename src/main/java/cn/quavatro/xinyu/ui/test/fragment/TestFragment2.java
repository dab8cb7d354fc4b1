/*
 * Lifecycle-logging test fragment showing layout test_fragment_test_2; its log lines carry the
 * name TestFragment2.
 */
package cn.quavatro.xinyu.ui.test.fragment;

import android.os.Bundle;
import android.view.ViewGroup;

import cn.quavatro.xinyu.R;

public class TestFragment2 extends TestFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.test_fragment_test_2;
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
