/* Stand-in for Huawei ML Kit (com.huawei.hms.mlsdk): face detection runs on Android's own android.media.FaceDetector; image segmentation is not available and finds nothing. */
package com.huawei.hms.mlsdk.face;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.FaceDetector;
import android.util.SparseArray;

import com.huawei.hms.mlsdk.common.MLFrame;

import java.io.IOException;

/**
 * Finds faces with android.media.FaceDetector, which needs an RGB_565 bitmap of even width. A face
 * box is taken as two eye distances wide and two and a half high around the eyes' midpoint.
 */
public class MLFaceAnalyzer {
    private final MLFaceAnalyzerSetting setting;

    public MLFaceAnalyzer(MLFaceAnalyzerSetting setting) {
        this.setting = setting;
    }

    public SparseArray<MLFace> analyseFrame(MLFrame frame) {
        SparseArray<MLFace> faces = new SparseArray<>();
        Bitmap source = frame == null ? null : frame.readBitmap();
        if (source == null || source.getWidth() < 2 || source.getHeight() < 1) {
            return faces;
        }
        int width = source.getWidth() & ~1;
        Bitmap bitmap = Bitmap.createBitmap(width, source.getHeight(), Bitmap.Config.RGB_565);
        new android.graphics.Canvas(bitmap).drawBitmap(source, 0, 0, null);
        FaceDetector.Face[] found = new FaceDetector.Face[setting.getMaxFaces()];
        int count = new FaceDetector(width, bitmap.getHeight(), found.length).findFaces(bitmap, found);
        PointF mid = new PointF();
        for (int i = 0; i < count; i++) {
            FaceDetector.Face face = found[i];
            face.getMidPoint(mid);
            float eyes = face.eyesDistance();
            Rect border = new Rect((int) (mid.x - eyes), (int) (mid.y - eyes), (int) (mid.x + eyes), (int) (mid.y + eyes * 1.5f));
            faces.put(i, new MLFace(border, face.pose(FaceDetector.Face.EULER_X),
                    face.pose(FaceDetector.Face.EULER_Y), face.pose(FaceDetector.Face.EULER_Z)));
        }
        bitmap.recycle();
        return faces;
    }

    public void stop() throws IOException {
    }
}
