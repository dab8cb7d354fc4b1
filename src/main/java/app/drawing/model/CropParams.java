package app.drawing.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Crop of an image in fractions of its size (0..1 for left, top, right, bottom) and the rotation
 * in degrees that was applied before cropping.
 */
public class CropParams implements Serializable {

    private static final long serialVersionUID = 5290034811725264107L;

    @SerializedName("l")
    public float left;
    @SerializedName("t")
    public float top;
    @SerializedName("r")
    public float right;
    @SerializedName("b")
    public float bottom;
    @SerializedName("ro")
    public float rotation;

    public CropParams() {
        this(0, 0, 1, 1, 0);
    }

    public CropParams(float left, float top, float right, float bottom) {
        this(left, top, right, bottom, 0);
    }

    public CropParams(float left, float top, float right, float bottom, float rotation) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.rotation = rotation;
    }

    /**
     * A crop is valid when it keeps a non-empty part of the image.
     */
    public boolean isValid() {
        return left >= 0 && top >= 0 && right <= 1.0001f && bottom <= 1.0001f && right > left && bottom > top;
    }
}
