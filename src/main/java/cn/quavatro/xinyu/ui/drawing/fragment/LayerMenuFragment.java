/*
 * Menu fragment bound to one layer view that it holds only weakly, so the menu does not keep the
 * layer alive; it reports itself as a home menu.
 */
package cn.quavatro.xinyu.ui.drawing.fragment;

import cn.quavatro.drawing.board.layer.LayerView;

import java.lang.ref.WeakReference;

public abstract class LayerMenuFragment<T extends LayerView> extends MenuFragment {


    private WeakReference<T> mLayerViewReference;


    /**
     * Passing null just drops the current reference, after which getLayerView returns null.
     */
    public void setLayerView(T layerView) {
        if (mLayerViewReference != null) {
            mLayerViewReference.clear();
        }
        mLayerViewReference = null;

        if (layerView != null) {
            mLayerViewReference = new WeakReference<T>(layerView);
        }
    }

    protected T getLayerView() {
        return mLayerViewReference == null ? null : mLayerViewReference.get();
    }

    @Override
    public boolean isHomeMenu() {
        return true;
    }

    @Override
    public void onDestroy() {
        if (mLayerViewReference != null) {
            mLayerViewReference.clear();
        }
        mLayerViewReference = null;
        super.onDestroy();
    }


}
