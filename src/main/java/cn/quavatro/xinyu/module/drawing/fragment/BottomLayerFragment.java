/*
 * Bottom-panel fragment bound to one drawing layer, which it holds only through a WeakReference.
 * Each layer-bound fragment obtained through getOrCreateFragment is given the current layer.
 * findLayer walks up from the layer to its container. An optional Consumer is called with null
 * when the fragment is destroyed.
 */
package cn.quavatro.xinyu.module.drawing.fragment;

import java.lang.ref.WeakReference;

import app.drawing2.Layer;
import app.drawing2.LayerContainer;
import app.drawing2.LayerNode;
import app.util.Consumer;

import selection.ItemAccessor;

public abstract class BottomLayerFragment<T extends Layer> extends BottomFragment implements ItemAccessor<T> {

    public WeakReference<T> targetRef;
    public Consumer listener;

    // Finds the container holding the item, or the outermost one when inRoot is set.
    public LayerContainer findLayer(boolean inRoot){
        Layer item = getItem();
        // The walk starts from the item's parent, not the item itself; with inRoot set it climbs
        // until a node has no parent. The result is null when there is no item, no parent, or the
        // last node is not a LayerContainer.
        LayerNode node = item == null ? null : item.parent(), next;
        if (node != null) {
            if(inRoot){
                while ((next = node.parent()) != null){
                    node = next;
                }
            }
            return (node instanceof LayerContainer) ? ((LayerContainer) node) : null;
        }
        return null;
    }

    public BottomLayerFragment setListener(Consumer listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void setItem(T target) {

        if(targetRef != null){
            targetRef.clear();
        }
        targetRef = null;
        if(target != null){
            targetRef = new WeakReference<>(target);
        }
    }

    @Override
    public void onDestroy() {
        if (this.listener != null) {
            this.listener.accept(null);
        }
        this.listener = null;
        if(targetRef != null){
            targetRef.clear();
        }
        targetRef = null;
        super.onDestroy();
    }

    @Override
    public <T extends BottomFragment> T getOrCreateFragment(Class<? extends BottomFragment> c) {
        T layerFragment = super.getOrCreateFragment(c);
        Layer item = getItem();
        // A child receives the layer only when one is set here, so a null item leaves any earlier
        // binding in the child as it was.
        if (layerFragment != null && item != null && layerFragment instanceof BottomLayerFragment) {
            ((BottomLayerFragment) layerFragment).setItem(item);
        }
        return layerFragment;
    }

    @Override
    public T getItem() {
        return this.targetRef == null ? null : this.targetRef.get();
    }
}
