package app.text;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;

import app.drawing.model.CropParams;
import app.editor.group.DrawingLayer;
import app.drawing.model.ImageSource;

/**
 * Element that shows an image: its uri (and the uri it was cropped from), the crop, a shade
 * (mask) uri, a fill shader and a background colour. Stored as the "portrait" element when used
 * alone; image, background and QR code elements extend it.
 */
public class ImageModel extends DrawingLayer {

    private static final long serialVersionUID = 2877705093440217135L;

    @SerializedName("u")
    private String uri;
    @SerializedName("ou")
    private String origin_uri;
    @SerializedName("cr")
    private CropParams crop;
    @SerializedName("sd")
    private String shade;
    @SerializedName("fb")
    private float[] face_bound;

    public ImageModel() {
        this("portrait");
    }

    public ImageModel(String cate) {
        super(cate);
        setBackground(Color.TRANSPARENT);
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * Sets the shown uri together with the crop that produced it; the original uri is kept so the
     * crop can be redone.
     */
    public void setUri(String uri, CropParams crop) {
        this.uri = uri;
        this.crop = crop;
        if (uri == null) {
            this.origin_uri = null;
        }
    }

    public String getOrigin_uri() {
        return origin_uri;
    }

    public void setOrigin_uri(String origin_uri) {
        this.origin_uri = origin_uri;
    }

    public CropParams getCrop() {
        return crop;
    }

    public void setCrop(CropParams crop) {
        this.crop = crop;
    }

    public String getShade() {
        return shade;
    }

    public void setShade(String shade) {
        this.shade = shade;
    }

    public float[] getFace_bound() {
        return face_bound;
    }

    public void setFace_bound(float[] face_bound) {
        this.face_bound = face_bound;
    }

    public void setFace_borders(float[] face_bound) {
        setFace_bound(face_bound);
    }

    /**
     * Takes the uri of a picked image source, uncropped, and the face box found in it (fractions
     * of the image), kept in the element's pixels; null when no face was found.
     */
    public void update(ImageSource image) {
        if (image != null) {
            setUri(image.getUri(), null);
            this.origin_uri = image.getUri();
            float[] borders = image.getBorders();
            setFace_bound(borders == null || borders.length < 4 ? null : new float[]{
                    borders[0] * getW(), borders[1] * getH(), borders[2] * getW(), borders[3] * getH()});
        }
    }

    /**
     * Keeps a stored face box within the content box after the element was resized.
     */
    public void computeOrigin_face_bound() {
        if (face_bound == null || face_bound.length < 4) {
            return;
        }
        float cw = getContentW(), ch = getContentH();
        face_bound[0] = Math.max(0, Math.min(face_bound[0], cw));
        face_bound[1] = Math.max(0, Math.min(face_bound[1], ch));
        face_bound[2] = Math.max(face_bound[0], Math.min(face_bound[2], cw));
        face_bound[3] = Math.max(face_bound[1], Math.min(face_bound[3], ch));
    }

    @Override
    public String getContentValue() {
        return uri;
    }

    @Override
    public void setContentValue(String value) {
        setUri(value, null);
    }
}
