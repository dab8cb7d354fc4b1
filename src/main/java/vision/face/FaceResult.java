package vision.face;

import android.net.Uri;

/**
 * The faces found in one image. Boxes are fractions of the image size, four values a face (left,
 * top, right, bottom); angles are three a face, the turns about the X, Y and Z axes in degrees.
 */
public class FaceResult {

    public final Uri uri;
    public final int width;
    public final int height;
    public final int faceCount;
    public final float[] eulerAngles;
    public final float[] boxes;
    /**
     * Size of the image the faces were found in over the size of the image itself; 1 when the
     * image was analysed as it is.
     */
    public float scale = 1f;

    public FaceResult(Uri uri, int width, int height, int faceCount, float[] eulerAngles, float[] boxes) {
        this.uri = uri;
        this.width = width;
        this.height = height;
        this.faceCount = faceCount;
        this.eulerAngles = eulerAngles;
        this.boxes = boxes;
    }

    public Uri getUri() {
        return uri;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getCount() {
        return faceCount;
    }

    public int getFaceCount() {
        return faceCount;
    }

    public float[] getRects() {
        return boxes;
    }

    public float[] getBorders() {
        return boxes;
    }

    public float[] getFaceBorders() {
        return boxes;
    }

    /**
     * The box of the first face, or an empty box when there is none.
     */
    public float[] getRect() {
        if (boxes == null || boxes.length < 4) {
            return new float[4];
        }
        return new float[]{boxes[0], boxes[1], boxes[2], boxes[3]};
    }

    public float getScale() {
        return scale;
    }

    /**
     * Width over height, 1 for an image of unknown size.
     */
    public float getRatio() {
        return width > 0 && height > 0 ? width * 1f / height : 1f;
    }
}
