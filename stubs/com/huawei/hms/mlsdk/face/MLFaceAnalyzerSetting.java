/* Stand-in for Huawei ML Kit (com.huawei.hms.mlsdk): face detection runs on Android's own android.media.FaceDetector; image segmentation is not available and finds nothing. */
package com.huawei.hms.mlsdk.face;

/** Face analyzer options; the detector used here reads none of the detail settings. */
public class MLFaceAnalyzerSetting {
    private int maxFaces = 10;

    public int getMaxFaces() {
        return maxFaces;
    }

    public static class Factory {
        private final MLFaceAnalyzerSetting setting = new MLFaceAnalyzerSetting();

        public Factory setKeyPointType(int type) {
            return this;
        }

        public Factory setFeatureType(int type) {
            return this;
        }

        public Factory setShapeType(int type) {
            return this;
        }

        public Factory setPerformanceType(int type) {
            return this;
        }

        public Factory setPoseDisabled(boolean disabled) {
            return this;
        }

        public MLFaceAnalyzerSetting create() {
            return setting;
        }
    }
}
