package font;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.drawing.design.Design;
import app.editor.group.DrawingLayer;
import app.editor.group.GroupLayer;
import app.font2.FontManager;
import app.text.TextElement;

/**
 * Gets the fonts of a design ready before it is drawn: the font of every text element, groups
 * included, is loaded into the font cache once.
 */
public class FontHelper {

    public void apply(Design design) {
        if (design == null) {
            return;
        }
        Set<String> keys = new LinkedHashSet<>();
        collect(design.getLayers(), keys);
        if (!keys.isEmpty()) {
            FontManager.getInstance().preload(keys.toArray(new String[0]));
        }
    }

    private static void collect(List<DrawingLayer> layers, Set<String> keys) {
        if (layers == null) return;
        for (DrawingLayer layer : layers) {
            if (layer instanceof GroupLayer) {
                collect(((GroupLayer) layer).getLayers(), keys);
            } else if (layer instanceof TextElement) {
                String key = ((TextElement) layer).font_key();
                if (key != null && !key.isEmpty()) keys.add(key);
            }
        }
    }
}
