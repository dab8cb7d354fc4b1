package app.drawing.model;

import android.text.TextUtils;

/**
 * An image picked for an image layer: its uri, its size in pixels and the face box found in it
 * (left, top, right, bottom; null when no face was found).
 */
public class ImageSource {

    private final String uri;
    private final int width;
    private final int height;
    private final float[] borders;

    public ImageSource(String uri, int width, int height, float[] borders) {
        this.uri = uri;
        this.width = width;
        this.height = height;
        this.borders = borders;
    }

    public String getUri() {
        return uri;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float[] getBorders() {
        return borders;
    }

    /**
     * True when there is a uri and a size to lay the image out with.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(uri) && width > 0 && height > 0;
    }
}
