package cn.quavatro.xinyu.module.drawing.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.lang.ref.WeakReference;

import selection.ItemAccessor;

import app.drawing2.Layer;

public class LayerPageFragmentAdapter extends PageFragmentAdapter {
    /**
     * Held weakly so the adapter does not keep the layer alive. Once the layer is collected, pages
     * receive null.
     */
    public WeakReference<Layer> listenerRef;

    public LayerPageFragmentAdapter(FragmentManager fm, Layer item) {
        super(fm);
        setListener(item);
    }

    public void setListener(Layer listener) {
        this.listenerRef = listener == null ? null : new WeakReference<>(listener);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = super.getItem(position);
        if (fragment instanceof ItemAccessor && listenerRef != null) {
            ((ItemAccessor) fragment).setItem(listenerRef.get());
        }
        return fragment;
    }
}
