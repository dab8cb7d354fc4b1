package fusion;

import java.util.List;

import app.drawing.design.Design;
import app.drawing.model.ImageSource;
import app.editor.group.DrawingLayer;
import app.editor.group.GroupLayer;
import app.text.ImageModel;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.functions.Function;

/**
 * Puts a picked image into a template's design as its portrait element. When the template's
 * portrait marks where the face goes (face_bound, in the element's pixels) and a face was found
 * in the image (borders, fractions of the image), the image is scaled and moved so that the two
 * face boxes match in width and top-left corner. Otherwise the image fills the portrait's width,
 * standing on its bottom edge. A template without a portrait gets one, as wide as the image,
 * centred on the bottom of the page.
 */
public class ImageFusionFunction implements Function<Design, Design> {

    private final ImageSource image;

    public ImageFusionFunction(ImageSource image) {
        this.image = image;
    }

    @Override
    public Design apply(@NonNull Design design) throws Exception {
        if (image == null || !image.isValid()) {
            return design;
        }
        float iw = image.getWidth(), ih = image.getHeight();
        float[] borders = hasBox(image.getBorders()) ? image.getBorders() : null;
        ImageModel portrait = findPortrait(design.getLayers());
        if (portrait == null) {
            portrait = new ImageModel();
            portrait.resize((design.getWidth() - iw) / 2, design.getHeight() - ih, iw, ih);
            design.getLayers().add(portrait);
        } else {
            float[] target = portrait.getFace_bound();
            if (borders != null && hasBox(target) && borders[2] > borders[0]) {
                float scale = (target[2] - target[0]) / ((borders[2] - borders[0]) * iw);
                float w = iw * scale, h = ih * scale;
                portrait.resize(portrait.getX() + target[0] - borders[0] * w,
                        portrait.getY() + target[1] - borders[1] * h, w, h);
            } else {
                float w = portrait.getW(), h = w * ih / iw;
                portrait.resize(portrait.getX(), portrait.getY() + portrait.getH() - h, w, h);
            }
        }
        portrait.update(image);
        // The face box is kept in the element's pixels.
        portrait.setFace_bound(borders == null ? null : new float[]{
                borders[0] * portrait.getW(), borders[1] * portrait.getH(),
                borders[2] * portrait.getW(), borders[3] * portrait.getH()});
        return design;
    }

    private static boolean hasBox(float[] box) {
        return box != null && box.length >= 4;
    }

    /**
     * The first plain image element ("portrait") of the layers, groups included.
     */
    private static ImageModel findPortrait(List<DrawingLayer> layers) {
        if (layers == null) return null;
        for (DrawingLayer layer : layers) {
            if (layer instanceof GroupLayer) {
                ImageModel found = findPortrait(((GroupLayer) layer).getLayers());
                if (found != null) return found;
            } else if (layer != null && layer.getClass() == ImageModel.class) {
                return (ImageModel) layer;
            }
        }
        return null;
    }
}
