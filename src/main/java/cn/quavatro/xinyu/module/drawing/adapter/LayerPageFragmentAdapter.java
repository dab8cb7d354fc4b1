/*
 * Pager adapter that passes one layer to each page fragment it creates that implements
 * ItemAccessor. The layer is held through a WeakReference, so a fragment may receive null once the
 * layer has been collected, and setLayer(null) stops the hand-off.
 */
package cn.quavatro.xinyu.module.drawing.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.lang.ref.WeakReference;

import selection.ItemAccessor;

import app.drawing2.Layer;

public class LayerPageFragmentAdapter extends PageFragmentAdapter {
    public WeakReference<Layer> layerRef;

    public LayerPageFragmentAdapter(FragmentManager fm, Layer layer) {
        super(fm);
        setLayer(layer);
    }

    public void setLayer(Layer layer) {
        this.layerRef = layer == null ? null : new WeakReference<>(layer);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = super.getItem(position);
        if (fragment instanceof ItemAccessor && layerRef != null) {
            ((ItemAccessor) fragment).setItem(layerRef.get());
        }
        return fragment;
    }
}
