package app.drawing2;

import java.util.List;

/**
 * Helpers over layers of a page.
 */
public final class LayerHelper {

    private LayerHelper() {
    }

    /**
     * The layer to select for the picked layers: null for none, the layer itself for one, and a
     * selection that moves them together for more.
     */
    public static Layer group(List<Layer> layers) {
        if (layers == null || layers.isEmpty()) {
            return null;
        }
        if (layers.size() == 1) {
            return layers.get(0);
        }
        return new SelectionLayer(layers);
    }
}
