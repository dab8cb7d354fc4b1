/*
 * Connects a presenter to the fragment lifecycle. The presenter is created in onCreate and
 * restores saved state when the view is first built. Its init runs through initData on the first
 * resume, it saves state with the fragment, and it is told to exit and then dropped on destroy.
 * Subclasses that override initView or initData must call super to keep this wiring.
 */
package cn.quavatro.base.core.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.quavatro.base.core.ui.mvp.presenter.BasePresenter;

public abstract class BaseMVPFragment<T extends BasePresenter> extends BaseFragment {
    protected T mPresenter;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected void initView(ViewGroup container, Bundle savedInstanceState) {
        T presenter = this.mPresenter;
        if (presenter != null) {
            presenter.onInitInstanceState(savedInstanceState);
        }
    }

    protected void initData() {
        T presenter = this.mPresenter;
        if (presenter != null) {
            presenter.init();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        // The presenter is assigned before super.onCreate, so it already exists when onCreateView
        // and initView run.
        this.mPresenter = getPresenter();
        // Forces initData, and with it presenter.init, on the next onResume even if a view was
        // retained.
        this.mIsLoadData = true;
        super.onCreate(savedInstanceState);
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        T presenter = this.mPresenter;
        if (presenter != null) {
            presenter.onSaveInstanceState(outState);
        }
    }

    public void onDestroy() {
        // The fragment's own teardown runs first, and only then does the presenter exit and get
        // released.
        super.onDestroy();
        T presenter = this.mPresenter;
        if (presenter != null) {
            presenter.exit();
        }
        this.mPresenter = null;
    }

    protected abstract T getPresenter();
}
