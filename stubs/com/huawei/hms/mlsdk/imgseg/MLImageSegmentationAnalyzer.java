/* Stand-in for Huawei ML Kit (com.huawei.hms.mlsdk): face detection runs on Android's own android.media.FaceDetector; image segmentation is not available and finds nothing. */
package com.huawei.hms.mlsdk.imgseg;

import android.util.SparseArray;

import com.huawei.hms.mlsdk.common.MLFrame;

import java.io.IOException;

/** Segmentation is not available here: every frame gives an empty result. */
public class MLImageSegmentationAnalyzer {
    public MLImageSegmentationAnalyzer(MLImageSegmentationSetting setting) {
    }

    public SparseArray<MLImageSegmentation> analyseFrame(MLFrame frame) {
        return new SparseArray<>();
    }

    public void stop() throws IOException {
    }
}
