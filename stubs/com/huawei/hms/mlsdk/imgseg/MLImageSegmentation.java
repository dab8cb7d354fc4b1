/* Stand-in for Huawei ML Kit (com.huawei.hms.mlsdk): face detection runs on Android's own android.media.FaceDetector; image segmentation is not available and finds nothing. */
package com.huawei.hms.mlsdk.imgseg;

import android.graphics.Bitmap;

/** A segmentation result: per-pixel class masks, the cut-out foreground and the original. */
public class MLImageSegmentation {
    public byte[] masks;
    public Bitmap foreground;
    public Bitmap original;

    public byte[] getMasks() {
        return masks;
    }

    public Bitmap getForeground() {
        return foreground;
    }

    public Bitmap getOriginal() {
        return original;
    }
}
