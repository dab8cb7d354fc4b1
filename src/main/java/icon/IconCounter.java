package icon;

import java.util.List;

import app.drawing.design.Design;
import app.editor.group.DrawingLayer;
import app.editor.group.GroupLayer;
import app.text.ImageModel;

/**
 * Counts the image slots of a design (image layers, inside groups too), so templates can be
 * matched to the number of pictures a user brings.
 */
public class IconCounter {

    public int count(Design design) {
        return design == null ? 0 : count(design.getLayers());
    }

    public int count(List<DrawingLayer> layers) {
        int count = 0;
        if (layers != null) {
            for (DrawingLayer layer : layers) {
                if (layer instanceof ImageModel) {
                    count++;
                } else if (layer instanceof GroupLayer) {
                    count += count(((GroupLayer) layer).getLayers());
                }
            }
        }
        return count;
    }
}
