/*
 * Maps an image Uri to the Uri of a PNG file holding the segmented person foreground. The file is
 * computed only when it is missing from a cache keyed on a hash of the source string. apply builds
 * the cache file name. When the file is absent, resolveLocalUri first downloads http(s) sources to
 * a temp file, then saveSegment decodes a downsized bitmap, runs the segmentation analyzer and
 * writes the foreground. The boundary flag is part of the cache name, so the two modes keep
 * separate files. Failures surface as exceptions whose messages are user-facing text.
 */
package image.segment;

import io.reactivex.rxjava3.functions.Function;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.SparseArray;

import com.huawei.hms.mlsdk.MLAnalyzerFactory;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationAnalyzer;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationSetting;

import java.io.File;

import app.resources.AppContext;

import app.manager.ServiceLocator;

import app.storage.BackupFileSource;
import app.image.ImageCompressor;

import util.BitmapSaver;
import app.util.HashUtils;

import image.bitmap.BitmapConverter;

import log.Logger;

import app.api.ApiClient;


public class CachedSegmenter implements Function<Uri, Uri> {

    /**
     * When true, saveSegment first tries writing the foreground converted by BitmapConverter, and
     * the cache name gains ".bound".
     */
    public final boolean boundary;

    public CachedSegmenter() {
        // The no-argument constructor enables boundary mode.
        this(true);
    }

    public CachedSegmenter(boolean boundary) {
        this.boundary = boundary;
    }

    @Override
    public Uri apply(Uri picUri) throws Exception {
        // For example, a source hashing to H gives "H.seg.bound" with boundary on and "H.seg" with
        // it off.
        String name = HashUtils.hash(picUri.toString()) + ".seg" + (boundary ? ".bound" : "");
        File segCacheFile = new File(getSegmentCacheDir(), name);
        // File existence is the whole cache test: any existing file is returned as is, without
        // checking its contents.
        if (!segCacheFile.exists()) {
            saveSegment(resolveLocalUri(picUri), segCacheFile);
        }
        return Uri.fromFile(segCacheFile);
    }


    /**
     * The directory comes from the BackupFileSource registered in ServiceLocator, so all instances
     * share the same cache.
     */
    public File getSegmentCacheDir() {
        BackupFileSource fileSource = ServiceLocator.get(BackupFileSource.class);
        return fileSource.getDir(AppContext.getContext(), "segment_cache");
    }

    public final void saveSegment(Uri localPic, File saveFile) throws Exception {
        // A new analyzer is built with fixed settings on every call, and it is stopped in the
        // finally block below.
        MLImageSegmentationSetting setting = new MLImageSegmentationSetting.Factory()
                .setExact(true)
                .setAnalyzerType(0)
                .setScene(2)
                .create();
        MLImageSegmentationAnalyzer analyzer = MLAnalyzerFactory.getInstance().getImageSegmentationAnalyzer(setting);
        String msg = null;
        MLImageSegmentation segmentResult = null;
        try {
            ImageCompressor imageCompressor = ServiceLocator.get(ImageCompressor.class);
            // The source is decoded with a 1280x1280 bound and a 1048576 limit before it is
            // wrapped in a frame.
            Bitmap srcBitmap = imageCompressor.decodeBitmap(localPic, 1280, 1280, 1048576L);
            MLFrame frame = MLFrame.fromBitmap(srcBitmap);
            SparseArray<MLImageSegmentation> result = analyzer.analyseFrame(frame);
            // Only the entry at key 0 is used; an empty result leaves segmentResult null, which
            // ends in the "no person" exception.
            if (result.size() > 0) {
                segmentResult = result.get(0);
            }
        } catch (OutOfMemoryError ex) {
            msg = "内存不足!";
        } catch (Exception ex) {
            msg = "图像解析失败!";
        } finally {
            if(null != analyzer) {
                // Failures from stop are swallowed so they cannot replace the real outcome.
                try { analyzer.stop(); }catch (Exception e){}
            }
        }
        if (null != msg) {
            throw new Exception(msg);
        }
        boolean bodySegSucc = false;
        // len is 0 when there is no result or no masks, so the loop is skipped and the method
        // throws.
        int len = null != segmentResult && null != segmentResult.masks ? segmentResult.masks.length : 0;
        for (int i = 0; i < len; i++) {
            // The scan stops at the first nonzero mask byte. It then either saves and returns, or
            // breaks when there is no foreground.
            if (segmentResult.masks[i] == 0) {
                continue;
            }
            if (null != segmentResult && null != segmentResult.foreground) {
                if (boundary) {
                    // Converter or save failures are swallowed here, leaving bodySegSucc false so
                    // the raw foreground is saved instead.
                    try {
                        BitmapConverter converter = new BitmapConverter();
                        Bitmap bitmap = converter.apply(segmentResult.foreground);
                        Logger.warn("bitmap :", bitmap.getWidth(), bitmap.getHeight());
                        bodySegSucc = BitmapSaver.save(bitmap, saveFile, Bitmap.CompressFormat.PNG, 100);
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    } catch (Exception e) {
                    }
                }

                if (!bodySegSucc) {
                    bodySegSucc = BitmapSaver.save(segmentResult.foreground, saveFile, Bitmap.CompressFormat.PNG, 100);
                }
                // Both result bitmaps are recycled after saving, so they cannot be used
                // afterwards.
                if (null != segmentResult.original && !segmentResult.original.isRecycled()) {
                    segmentResult.original.recycle();
                }
                if (null != segmentResult.foreground && !segmentResult.foreground.isRecycled()) {
                    segmentResult.foreground.recycle();
                }
                // A partly written file is deleted so that a later apply does not treat it as a
                // cached result.
                if (!bodySegSucc) {
                    if(saveFile.exists()) {
                        saveFile.delete();
                    }
                    throw new Exception("Image save failed!");
                }
                return;
            }
            break;
        }
        // no person mask found, or no foreground bitmap
        throw new Exception("未在图片中发现人物!");
    }

    public final Uri resolveLocalUri(Uri picUri) throws Exception {
        Uri localPic = picUri;
        // Only strings starting with "http" in any case, which includes https, are downloaded; all
        // others are returned unchanged.
        if (!picUri.toString().toLowerCase().startsWith("http")) {
           return localPic;
        }
        BackupFileSource fileSource = ServiceLocator.get(BackupFileSource.class);
        File tempDir = fileSource.getDir(AppContext.getContext(), "temp");
        // The temp file is named by the URL hash, so downloading the same URL again reuses the
        // same path.
        File resFile = new File(tempDir, HashUtils.hash(picUri.toString()));
        File resultFile = ApiClient.getInstance().download(picUri.toString(), resFile);
        // A null download result aborts; on success the Uri of resFile is returned.
        if (null == resultFile) {
            throw new Exception("获取网络资源出错!");
        }
        localPic = Uri.fromFile(resFile);
        return localPic;
    }
}
