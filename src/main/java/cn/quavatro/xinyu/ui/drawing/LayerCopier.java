package cn.quavatro.xinyu.ui.drawing;

import java.util.UUID;

import app.editor.group.DrawingLayer;
import app.editor.group.GroupLayer;

/**
 * Duplicates a layer's element for the editor's copy action: a deep copy whose ids (and those of
 * a group's children) are new, so the copy is a layer of its own.
 */
public final class LayerCopier {

    private LayerCopier() {
    }

    /**
     * Null for a null element.
     */
    public static DrawingLayer copy(DrawingLayer source) {
        if (source == null) {
            return null;
        }
        DrawingLayer copy = source.copy();
        renew(copy);
        return copy;
    }

    private static void renew(DrawingLayer layer) {
        layer.setId(UUID.randomUUID().toString());
        if (layer instanceof GroupLayer) {
            for (DrawingLayer child : ((GroupLayer) layer).getLayers()) {
                renew(child);
            }
        }
    }
}
