/*
 * The activity counterpart of the MVP fragment. It creates the presenter after the base onCreate
 * and restores the presenter's saved state right away. It defers presenter.init to
 * onInitPermissionData, passes save-state calls through, and exits the presenter before the base
 * destroy.
 */
package cn.quavatro.base.core.ui.mvp;

import android.os.Bundle;

import cn.quavatro.base.core.ui.activity.BaseActivity;
import cn.quavatro.base.core.ui.mvp.presenter.BasePresenter;

public abstract class BaseMVPActivity<T extends BasePresenter> extends BaseActivity {
    protected T mPresenter;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null presenter is allowed; every later hook checks for null and skips the call.
        this.mPresenter = getPresenter();
        T presenter = this.mPresenter;
        if (presenter != null) {
            presenter.onInitInstanceState(savedInstanceState);
        }
    }

    protected void onInitPermissionData() {
        T presenter = this.mPresenter;
        if (presenter != null) {
            presenter.init();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        T presenter = this.mPresenter;
        if (presenter != null) {
            presenter.onSaveInstanceState(outState);
        }
    }

    protected void onDestroy() {
        // Unlike the fragment, the presenter exits before super.onDestroy runs.
        T presenter = this.mPresenter;
        if (presenter != null) {
            presenter.exit();
        }
        this.mPresenter = null;
        super.onDestroy();
    }

    protected abstract T getPresenter();
}
