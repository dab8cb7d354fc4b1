/*
 * Runs face detection over a list of images and rewrites, in place, each entry where at least one
 * face is found. The new entry is a parameter map holding the original value, the image size and a
 * focus point centred on the faces. Entries that are not a String or Uri, or where detection finds
 * nothing or throws, stay unchanged. One analyzer serves the whole list and is stopped at the end.
 */
package app.function;

import io.reactivex.rxjava3.functions.Function;
import android.net.Uri;

import com.huawei.hms.mlsdk.face.MLFaceAnalyzer;

import face.FaceDetectLoader;

import cache.ServiceRegistry;

import app.image.ImageRequest;

import log.Logger;

import net.zallario.ParamBuilder;

import vision.face.FaceResult;

import java.util.List;


/**
 * 识别图片人脸
 */
public class FaceDetectFunction implements Function<List, List> {
    public final FaceDetectLoader analyzerProvider = new FaceDetectLoader();


    @Override
    public List apply(List list) throws Exception {
        if(list.size() > 0 ){
            MLFaceAnalyzer analyzer = analyzerProvider.createAnalyzer();
            ImageRequest imageRequest = ServiceRegistry.get(ImageRequest.class);
            int size = list.size();
            for (int i = 0; i < size; i++) {
                Object item = list.get(i);
                if(item instanceof String || item instanceof Uri){
                    String uri = item.toString();
                    // Errors are caught per item and logged, so one bad image does not stop the
                    // rest of the list.
                    try {
                        // Strings with no scheme and http(s) addresses go through
                        // ImageRequest.resolve first; other schemes reach the analyzer unchanged.
                        if(!uri.contains("://") || uri.startsWith("http")){
                            uri = imageRequest.resolve(uri).toString();
                        }
                       FaceResult result = analyzerProvider.analyze(analyzer,Uri.parse(uri));
                        if(result.getCount() > 0){
                            list.set(i,ParamBuilder.of("val",item.toString())
                                    .put("size",new int[]{result.getWidth(),result.getHeight()})
                                            .put("focus", computeFocusCenter(result.getRects(),result.getCount()))
                                    .getParams()
                            );
                        }
                    } catch (Exception e) {
                        Logger.error("FaceBaseAnalyzerFunction",e);
                    }
                }
            }
            if(analyzer != null){
                try {
                    analyzer.stop();
                } catch (Exception ignored) {
                }
            }
        }
        return list;
    }

    /**
     * Reads count boxes packed as four floats each (x min, y min, x max, y max). It finds the box
     * enclosing all of them, clamps it to 0..1 and returns its centre. For example,
     * (0.1,0.2,0.3,0.4) and (0.5,0.6,0.7,0.8) give (0.4,0.5).
     */
    public final float[] computeFocusCenter(float[] rects, int count){
        float xMin = 1,yMin = 1,xMax = 0,yMax = 0;
        for (int i = 0; i < count; i++) {
            int index = (i * 4);
            xMin = Math.max(0,Math.min(xMin,rects[index]));
            yMin = Math.max(0,Math.min(yMin,rects[index + 1]));
            xMax = Math.min(1,Math.max(xMax,rects[index + 2]));
            yMax = Math.min(1,Math.max(yMax,rects[index + 3]));
        }
        return new float[]{ (xMin + xMax) / 2f,(yMin + yMax) / 2f};
    }
}
