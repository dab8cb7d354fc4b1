/*
 * Turns a resource string (an http URL or a content/file URI) into a SegmentBodyResult that points
 * to a saved PNG of the person cut out of the image. It is an RxJava Function, so it can be used
 * in a map step. It first tries a cached result that still points to an existing local file.
 * Otherwise it copies the resource into a temp file, decodes a bounded bitmap from it, and runs
 * the segmentation analyzer. The analyzer is always stopped and the temp file deleted before any
 * outcome is reported. A mask with at least one nonzero entry and a foreground bitmap leads to a
 * saved, cached result; every other path throws an Exception with a message.
 */
package app.segment;

import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.annotations.NonNull;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.SparseArray;

import com.huawei.hms.mlsdk.MLAnalyzerFactory;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationAnalyzer;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationSetting;

import java.io.File;
import java.util.UUID;

import app.resources.AppContext;

import app.manager.ServiceLocator;

import app.storage.BackupFileSource;
import app.image.ImageCompressor;

import util.BitmapSaver;
import app.util.FileUtils;
import app.util.HashUtils;
import uriutil.UriUtils;


import app.storage.CacheManager;

import app.api.ApiClient;

import vision.result.SegmentBodyResult;


/**
 * 使用华为服务获取人物主体
 */
public class PersonSegmenter implements Function<String, SegmentBodyResult> {
    /**
     * 是否启用缓存
     */
    public final boolean useCache;

    /**
     * The no-argument form turns caching on.
     */
    public PersonSegmenter() {
        this(true);
    }

    public PersonSegmenter(boolean useCache) {
        this.useCache = useCache;
    }

    @Override
    public SegmentBodyResult apply(@NonNull String resource) throws Exception {
        // Results are cached per exact resource string. The same image reached through two
        // different strings is therefore segmented twice.
        String key = "HwImageSegmentBody:" + resource;
        SegmentBodyResult value;
        if (useCache) {
            try{
                // A wrong cached type or any cache error is swallowed, and the code falls back to
                // a fresh segmentation.
                if ((value = (SegmentBodyResult) CacheManager.getInstance().get(key)) != null) {
                    // A cached entry is reused only when its URL is non-empty, not http, and still
                    // resolves to an existing local item. A deleted output file forces
                    // segmentation to run again.
                    if (value.getUrl() != null
                            && value.getUrl().length() > 0
                            && !value.getUrl().startsWith("http")
                            && UriUtils.exists(AppContext.getContext(), Uri.parse(value.getUrl()))) {
                        return value;
                    }
                }
            }catch (Exception e){
                // 缓存不可用时重新识别
            }
        }

        // The temp name is a hash of the resource, so repeated calls for one resource reuse the
        // same temp path. The finally block below deletes that file.
        File temp = new File(ServiceLocator.get(BackupFileSource.class).getCacheDirectory(AppContext.getContext(), "temp"), HashUtils.hash(resource));
        if (resource.startsWith("http")) {
            // A null return from download is treated as failure.
            if (ApiClient.getInstance().download(resource, temp) == null) {
                throw new Exception("获取网络资源出错!");
            }
        } else if (!FileUtils.copyFromUri(AppContext.getContext(), temp, Uri.parse(resource))) {
            throw new Exception("Uri读取失败!");
        }
        MLImageSegmentationSetting setting = new MLImageSegmentationSetting.Factory()
                .setExact(true)
                .setAnalyzerType(0)
                .setScene(2)
                .create();
        MLImageSegmentationAnalyzer analyzer = MLAnalyzerFactory.getInstance().getImageSegmentationAnalyzer(setting);

        MLImageSegmentation imageSegmentResult = null;
        String error = null;
        // Decoding sits inside this try, so an OutOfMemoryError while decoding large images is
        // turned into a message instead of crashing.
        try {
            // 调用分割检测能力，获取检测结果。
            Bitmap bitmap = ServiceLocator.get(ImageCompressor.class).decodeBitmap(Uri.fromFile(temp),1280, 1280,1024 * 1024L);
            MLFrame frame = MLFrame.fromBitmap(bitmap);
            SparseArray<MLImageSegmentation> result = analyzer.analyseFrame(frame);
            // SparseArray.get looks up key 0, not the first index. An empty result leaves
            // imageSegmentResult null.
            if (result.size() > 0) {
                imageSegmentResult = result.get(0);
            }

        }catch (OutOfMemoryError e){
            error = "内存不足!";
        }catch (Exception e) {
            error = "图像解析失败!";
        }finally {
            try {
                if (analyzer != null) {
                    analyzer.stop();
                }
            }catch (Exception e){
                // 停止分析器失败不影响结果
            }
            if (temp.exists()) {
                temp.delete();
            }
        }

        if(error != null){
            throw new Exception(error);
        }
        // Counts nonzero mask entries. For example, masks {0, 0, 1, 1} gives body 2, while all
        // zeros, or a null result or mask, gives 0 and ends in the "no person" exception.
        int body = 0;
        int i = 0;
        final int len = null != imageSegmentResult && null != imageSegmentResult.getMasks() ? imageSegmentResult.getMasks().length : 0;
        while (i < len) {
            if (imageSegmentResult.getMasks()[i] != 0) {
                ++body;
            }
            ++i;
        }
        if (body > 0 && null != imageSegmentResult && imageSegmentResult.getForeground() != null) {
            // Mixing in a UUID and the time gives each call a new file name, so earlier outputs
            // for the same resource are not overwritten.
            File file = new File(ServiceLocator.get(BackupFileSource.class).getDataDirectory(AppContext.getContext(), "prinolia"), HashUtils.hash("HwImageSegment:" + resource + ":" + UUID.randomUUID() + ":" + System.currentTimeMillis()));

            // The foreground must be saved before it is recycled below, because recycling frees
            // its pixels.
            boolean save = BitmapSaver.save(imageSegmentResult.getForeground(), file, Bitmap.CompressFormat.PNG, 100);
            // Both bitmaps are recycled whether or not the save succeeded.
            if (null != imageSegmentResult.getOriginal() && !imageSegmentResult.getOriginal().isRecycled()) {
                imageSegmentResult.getOriginal().recycle();
            }
            if (null != imageSegmentResult.getForeground() && !imageSegmentResult.getForeground().isRecycled()) {
                imageSegmentResult.getForeground().recycle();
            }
            if (save) {
                SegmentBodyResult result = new SegmentBodyResult();
                result.setCount(0);
                result.setUrl(Uri.fromFile(file).toString());
                // Only successful saves are cached, under the same key that is checked at the
                // start.
                CacheManager.getInstance().put(key, result, 0L);
                return result;
            }else{
                //如果保存出错，则结束执行，不根据中间结果启动后续处理。
                throw new Exception("Image save failed!");
            }
        }
        // Reached when no mask entry is nonzero or the foreground bitmap is missing.
        throw new Exception("未在图片中发现人物!");
    }
}
