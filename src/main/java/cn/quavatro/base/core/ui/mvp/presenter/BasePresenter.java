/*
 * A base presenter that holds the view interface it drives. It offers no-op lifecycle hooks (init,
 * state restore and save) that the MVP activity and fragment call, and it requires exit. It also
 * implements java.util.Observer with an empty update so subclasses can be registered on an
 * Observable.
 */
package cn.quavatro.base.core.ui.mvp.presenter;

import android.os.Bundle;

import cn.quavatro.base.core.ui.mvp.view.IBaseInterfaceView;

import java.util.Observable;
import java.util.Observer;

public abstract class BasePresenter<T extends IBaseInterfaceView> implements Observer {
    protected T mInterfaceView;

    public abstract void exit();

    public BasePresenter(T interfaceView) {
        this.mInterfaceView = interfaceView;
    }

    public void init() {
    }

    public void onInitInstanceState(Bundle savedInstanceState) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void update(Observable o, Object arg) {
    }
}
