/*
 * Declares how a holder of layers is managed: adding, removing, inserting and swapping by index,
 * index lookup and count, listing the layers with a clone flag, and obtaining a GroupLayer for
 * given layers.
 */
package app.drawing2;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * 图层容器
 */
public interface LayerContainer {

    void addLayers(Layer... layers);

    boolean removeLayers(Layer... layers);

    int indexOfLayer(@NonNull Layer layer);

    boolean insertLayers(int index, Layer... layers);

    List<Layer> getLayers2(boolean clone);

    GroupLayer obtainLayer(Layer... layers);

    int getLayerCount();

    boolean swapLayers(int index1, int index2);

    boolean containsLayer(GroupLayer groupLayer);
}
