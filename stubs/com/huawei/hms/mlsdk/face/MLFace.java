/* Stand-in for Huawei ML Kit (com.huawei.hms.mlsdk): face detection runs on Android's own android.media.FaceDetector; image segmentation is not available and finds nothing. */
package com.huawei.hms.mlsdk.face;

import android.graphics.Rect;

/** A detected face: its bounds and its rotation about the X, Y and Z axes, in degrees. */
public class MLFace {
    private final Rect border;
    private final float rotationAngleX;
    private final float rotationAngleY;
    private final float rotationAngleZ;

    public MLFace(Rect border, float rotationAngleX, float rotationAngleY, float rotationAngleZ) {
        this.border = border;
        this.rotationAngleX = rotationAngleX;
        this.rotationAngleY = rotationAngleY;
        this.rotationAngleZ = rotationAngleZ;
    }

    public Rect getBorder() {
        return border;
    }

    public float getRotationAngleX() {
        return rotationAngleX;
    }

    public float getRotationAngleY() {
        return rotationAngleY;
    }

    public float getRotationAngleZ() {
        return rotationAngleZ;
    }
}
