/*
 * RxJava mapping step that turns an image URL into a segmentation result from the uploader's
 * segmentCommon call, using a CacheManager entry instead when a valid one exists. On a miss it
 * downloads the result image to a new local file and measures it with
 * ImageCompressor.decodeBounds. It then stores that size through updateFaceBox, switches the
 * result URL to the local file and caches the result under a key prefixed ImageSegmentCommon.
 */
package prinolia;

import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.annotations.NonNull;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.util.UUID;

import app.api.ApiClient;

import app.resources.AppContext;

import app.manager.ServiceLocator;

import app.storage.BackupFileSource;

import app.image.ImageCompressor;

import app.util.HashUtils;

import uriutil.UriUtils;

import app.storage.CacheManager;


import net.zallario.OssUploader;

import vision.result.SegmentBodyResult;


public class SegmentCommonLoader implements Function<String, SegmentBodyResult> {

    public final boolean useCache;
    public OssUploader loader;

    public SegmentCommonLoader(OssUploader loader) {
        this(loader, true);
    }

    public SegmentCommonLoader(OssUploader loader, boolean useCache) {
        this.useCache = useCache;
        this.loader = loader;
    }

    @Override
    public SegmentBodyResult apply(@NonNull String url) throws Exception {
        String key = "ImageSegmentCommon:" + url;
        if (useCache) {
            try {
                // The cached entry counts only when its URL is non-empty, not an http address, and
                // still points at an existing resource. Any exception, such as a failed cast, is
                // ignored and a new request is made.
                SegmentBodyResult item = (SegmentBodyResult) CacheManager.getInstance().get(key);
                if (item != null
                    && item.getUrl() != null && item.getUrl().length() > 0
                    && !item.getUrl().startsWith("http")
                    && UriUtils.exists(AppContext.getContext(), Uri.parse(item.getUrl()))) {
                    return item;
                }
            } catch (Exception ignore) {
            }
        }
        // Without an uploader from the constructor, one is built on first use and reused
        // afterwards.
        if (loader == null) {
            loader = new OssUploader();
        }
        SegmentBodyResult result = loader.segmentCommon(url);
        // Mixing a random UUID and the current time into the hash gives every download its own
        // file, so earlier cached images are left in place.
        File file = new File(
            ServiceLocator.get(BackupFileSource.class).getDir(AppContext.getContext(), "prinolia"),
            HashUtils.hash("ImageSegment:" + url + ":" + UUID.randomUUID() + ":" + System.currentTimeMillis())
        );
        File tmp = ApiClient.getInstance().download(result.getUrl(), file);
        // download returns null when nothing was saved, and the thrown exception ends the stream
        // with an error.
        if (tmp == null) {
            throw new Exception("Image save failed!");
        }
        BitmapFactory.Options options = null;
        FileInputStream is = null;
        // Any failure to open or read the file leaves options null, which the check below turns
        // into an error. The stream is closed whether or not reading worked.
        try {
            is = new FileInputStream(file);
            options = ServiceLocator.get(ImageCompressor.class).decodeBounds(is);
        } catch (Exception ignored) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignore) {
                }
            }
        }
        if (options == null) {
            throw new Exception("Image parsing failed!");
        }
        result.updateFaceBox(0, 0, options.outWidth, options.outHeight);
        result.setUrl(Uri.fromFile(file).toString());
        CacheManager.getInstance().put(key, result, 0L);
        return result;
    }

}
