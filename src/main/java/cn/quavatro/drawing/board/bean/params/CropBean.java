package cn.quavatro.drawing.board.bean.params;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * The picture of an image or background layer and how it is cut: its uri, the crop rectangle in
 * fractions of the picture (0..1), the rotation in degrees, the width-over-height ratio of the cut
 * and whether that ratio is locked, plus the blur (iterations and radius) a background is shown
 * with.
 */
public class CropBean implements Serializable {

    private static final long serialVersionUID = -1342976108573612486L;

    private String uri;
    private float left = 0f;
    private float top = 0f;
    private float right = 1f;
    private float bottom = 1f;
    private float rotate;
    private float ratio;
    private boolean lockRatio;
    private int iterations;
    private int blurRadius;

    public CropBean() {
    }

    public CropBean(String uri) {
        this.uri = uri;
    }

    /**
     * A crop is valid when it has a picture.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(uri);
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }

    public void setRect(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public float getRotate() {
        return rotate;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public boolean isLockRatio() {
        return lockRatio;
    }

    public void setLockRatio(boolean lockRatio) {
        this.lockRatio = lockRatio;
    }

    public int getIterations() {
        return iterations;
    }

    public int getBlurRadius() {
        return blurRadius;
    }
}
