/*
 * Abstract base for picker fragments, holding the Material consumer that subclasses call when
 * something is picked; it is cleared in onDestroy.
 */
package cn.quavatro.xinyu.ui.picker.fragment;

import cn.quavatro.core.app.base.BaseFragment;

import app.util.Consumer;

import app.material.Material;

public abstract class PickerFragment extends BaseFragment {

    public Consumer<Material> callback;

    @Override
    public void onDestroy() {
        this.callback = null;
        super.onDestroy();
    }

    public void setCallback(Consumer<Material> callback) {
        this.callback = callback;
    }
}
