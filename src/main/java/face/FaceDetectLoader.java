/*
 * Detects faces in an image given by URI and packs the results into a FaceResult. apply is the
 * RxJava entry point: it builds a fresh analyzer for each call, runs analyze, then stops the
 * analyzer whether or not analysis failed. analyze reads the image size through the located
 * BitmapDecoder, runs the analyzer on a frame loaded from the same URI, and turns each face into
 * three rotation angles and a bounding box given as fractions of the image size.
 */
package face;

import io.reactivex.rxjava3.functions.Function;
import log.Logger;

import android.graphics.Rect;
import android.net.Uri;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.huawei.hms.mlsdk.MLAnalyzerFactory;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.face.MLFace;
import com.huawei.hms.mlsdk.face.MLFaceAnalyzer;
import com.huawei.hms.mlsdk.face.MLFaceAnalyzerSetting;

import app.resources.AppContext;

import app.manager.ServiceLocator;

import textlayout.BitmapDecoder;


import vision.face.FaceResult;

public class FaceDetectLoader implements Function<Uri, FaceResult> {

    public final boolean detailedShape;

    public FaceDetectLoader() {
        this(false);
    }

    /**
     * detailedShape only picks which shape type the analyzer is created with, and it stays fixed
     * for the loader's lifetime.
     */
    public FaceDetectLoader(boolean detailedShape) {
        this.detailedShape = detailedShape;
    }

    public final MLFaceAnalyzer createAnalyzer() {
        MLFaceAnalyzerSetting setting= new MLFaceAnalyzerSetting.Factory()
                .setKeyPointType(0)
                .setFeatureType(2)
                .setShapeType(detailedShape?2:3)
                .setPerformanceType(2)
                .setPoseDisabled(true)
                .create();
        return MLAnalyzerFactory.getInstance().getFaceAnalyzer(setting);
    }

    /**
     * 分析
     * @param detector 算法模型
     * @param uri 文件
     * @throws Exception 抛出异常
     */
    public final FaceResult analyze(@NonNull MLFaceAnalyzer detector, @NonNull Uri uri) throws Exception {
        // The array must hold width then height; an empty array means the image could not be read,
        // and the method stops before any detection runs.
        int[] imageSize= ServiceLocator.get(BitmapDecoder.class).getImageSize(AppContext.getContext(),uri);
        if(imageSize.length<1){
            throw new Exception("图片读取失败!");
        }
        MLFrame frame=MLFrame.fromFilePath(AppContext.getContext(),uri);
        SparseArray<MLFace> res = detector.analyseFrame(frame);
        Rect pRect;
        int faceCount = res.size();
        //角度。每个人脸3个值，依次为绕X、Y、Z轴的旋转角
        float[] eulerAngles=new float[faceCount*3];
        //人脸bounds信息。四维数组。每个元素的定义：[left, top, right, bottom]。
        float[] boxes=new float[faceCount*4];
        for (int i=0;i<faceCount;i++){
            MLFace face=res.valueAt(i);
            pRect = face.getBorder();
            eulerAngles[i*3]=face.getRotationAngleX();
            eulerAngles[i*3+1]=face.getRotationAngleY();
            eulerAngles[i*3+2]=face.getRotationAngleZ();

            // Dividing by the image size gives coordinates in the 0 to 1 range, independent of
            // resolution: a left edge of 200 in an 800-pixel-wide image becomes 0.25.
            boxes[i*4]=pRect.left*1.0f/imageSize[0];
            boxes[i*4+1]=pRect.top*1.0f/imageSize[1];
            boxes[i*4+2]=pRect.right*1.0f/imageSize[0];
            boxes[i*4+3]=pRect.bottom*1.0f/imageSize[1];
        }
        return new FaceResult(uri,imageSize[0],imageSize[1],faceCount,eulerAngles,boxes);
    }

    @Override
    public FaceResult apply(Uri uri) throws Exception {
        if(uri==null){
            throw new NullPointerException("uri is null");
        }
        MLFaceAnalyzer analyzer=createAnalyzer();
        Exception error=null;
        FaceResult result=null;
        try {
            result=this.analyze(analyzer,uri);
        }catch (Exception e){
            error=e;
            Logger.error("分析失败!",e.getLocalizedMessage());
        }finally {
            // Failures while stopping are ignored so they never replace the analysis error or
            // result.
            try {
                if(analyzer!=null){
                    analyzer.stop();
                }
            }catch (Exception ignored){}
        }
        // The error is rethrown only after the analyzer has been stopped, so callers still see the
        // failure.
        if(error!=null){
            throw error;
        }
        return result;
    }
}
