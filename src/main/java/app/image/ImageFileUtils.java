/*
 * Static helpers, to be called off the UI thread, that turn a media resource (a local path, an
 * http URL or another URI) into a bitmap or a cached file, and that encode a center-cropped square
 * bitmap as PNG bytes. loadBitmap and cacheFile try sources in the same order: an existing local
 * file first, then an http URI downloaded into a hashed cache file, otherwise the URI string
 * parsed as is. readPngBytes chains decodeSquareRegion into bitmapToPng. downloadToCache backs
 * both resource methods and getShareDownloadPath.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;

import app.content.MediaResource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import app.resources.AppContext;

import app.manager.ServiceLocator;

import app.storage.BackupFileSource;

import app.util.HashUtils;

import app.image.ImageCompressor;

import app.files.FileDownloader;

import app.api.ApiClient;

/**
 * 调用时不能执行在UI线程
 */
public class ImageFileUtils {
    /**
     * Encodes the whole bitmap losslessly as PNG, so the quality argument has no effect; a null
     * bitmap returns null. When recycle is true, the bitmap is recycled only after compress has
     * written its bytes, and the caller must not use it afterwards.
     */
    public static byte[] bitmapToPng(Bitmap bitmap, boolean recycle) {
        if (bitmap == null) {
            return null;
        }

        // 创建字节数组输出流
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // 将 Bitmap 转换为 PNG 格式并写入到输出流
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        if (recycle) {
            bitmap.recycle();
        }
        // 获取字节数组
        byte[] bytes = stream.toByteArray();
        // 关闭输出流
        try {
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return bytes;
    }

    /**
     * Decodes only the centered square of the image, sub-sampled to roughly size pixels. Every
     * exception is swallowed, so an unreadable or undecodable file returns null. The decoder and
     * stream are released in finally on both paths.
     */
    public static Bitmap decodeSquareRegion(File file, int size) {
        Bitmap bitmap = null;
        FileInputStream input = null;
        BitmapRegionDecoder decoder = null;
        try {
            input = new FileInputStream(file);
            // Create BitmapRegionDecoder to decode the square region from the input stream
            decoder = BitmapRegionDecoder.newInstance(input, false);

            // Calculate the square region
            Rect region;
            int width = decoder.getWidth();
            int height = decoder.getHeight();
            // For a 4000x3000 image, left is 500 and right is 3500, giving the middle 3000x3000
            // square; with an odd difference, the extra pixel stays on the far side.
            if (width > height) {
                int left = (width - height) / 2;
                int right = width - left;
                region = new Rect(left, 0, right, height);
            } else {
                int top = (height - width) / 2;
                int bottom = height - top;
                region = new Rect(0, top, width, bottom);
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Picks the largest power-of-two sample that keeps the result above size. For a 3000
            // px square and size 600, tmp goes 1500, 750, 375, so inSampleSize ends at 4 and the
            // decoded square is 750 px wide. A region no wider than size is decoded at full
            // resolution.
            if (region.width() > size) {
                int tmp = region.width() / 2;
                while (tmp > size) {
                    options.inSampleSize *= 2;
                    tmp = tmp / 2;
                }
            }
            // Decode the square region
            bitmap = decoder.decodeRegion(region, options);
        } catch (Exception e) {
        } finally {
            if (decoder != null) {
                decoder.recycle();
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {

                }
            }
        }
        return bitmap;
    }

    public static Uri toContentUri(File file) {
        return AppContext.getFileUri(file);
    }

    /**
     * Returns null for an invalid resource or when no source resolves. The decode is bounded to
     * 2400x2400 and passes fileMaxSize on to the compressor.
     */
    public static Bitmap loadBitmap(MediaResource resource, long fileMaxSize) {
        if (resource == null || !resource.isValid()) {
            return null;
        }

        Bitmap bitmap = null;
        File file;
        Uri uri = null;
        //优先读取本地文件
        if (resource.getPath() != null && !resource.getPath().isEmpty()) {
            file = new File(resource.getPath());
            if (file.exists() && file.isFile()) {
                uri = AppContext.getFileUri(file);
            }
        }

        //无法获取到本地文件
        if (uri == null && resource.getUri() != null && !resource.getUri().isEmpty()) {
            // Remote sources are fetched into the "temp" directory under a name hashed from the
            // URL, so repeat loads of one URL target the same file.
            if (resource.getUri().toLowerCase().startsWith("http")) {
                file = downloadToCache(resource.getUri(), "temp");
                if (file != null && file.exists() && file.isFile()) {
                    uri = AppContext.getFileUri(file);
                }
            } else {
                uri = Uri.parse(resource.getUri());
            }
        }

        if (uri != null) {
            bitmap = ServiceLocator.get(ImageCompressor.class).decode(uri, 2400, 2400, fileMaxSize);
        }
        return bitmap;
    }

    public static File getCachedFile(MediaResource resource, long fileMaxSize) {
        return cacheFile(resource, fileMaxSize, null, null);
    }

    /**
     * Copies the resource into cacheDir/cacheName. By default it uses the "share" cache directory
     * and a name hashed from resource.toString(), so the same resource reuses one target file. The
     * source size is measured only when fileMaxSize is positive. Sources over the limit are
     * re-encoded within 2400x2400 and the limit; all others are copied byte for byte. Returns null
     * if no source resolves or the target is missing afterwards.
     */
    public static File cacheFile(MediaResource resource, long fileMaxSize, File cacheDir, String cacheName) {
        if (resource == null || !resource.isValid()) {
            return null;
        }
        File file = null;
        //使用默认目录
        if (cacheDir == null) {
            cacheDir = ServiceLocator.get(BackupFileSource.class).getCacheDirectory(AppContext.getContext(), "share");
        }
        //使用默认文件名
        if (cacheName == null || cacheName.isEmpty()) {
            cacheName = HashUtils.digest(resource.toString());
        }
        File target = new File(cacheDir, cacheName);
        Uri uri = null;
        long fileSize = 0L;
        //优先读取本地文件
        if (resource.getPath() != null && !resource.getPath().isEmpty()) {
            file = new File(resource.getPath());
            if (file.exists() && file.isFile()) {
                uri = AppContext.getFileUri(file);
                if (fileMaxSize > 0) {
                    fileSize = file.length();
                }
            }
        }

        //无法获取到本地文件
        if (uri == null && resource.getUri() != null && !resource.getUri().isEmpty()) {
            if (resource.getUri().toLowerCase().startsWith("http")) {
                file = downloadToCache(resource.getUri(), "temp");
                if (file != null && file.exists() && file.isFile()) {
                    uri = AppContext.getFileUri(file);
                    if (fileMaxSize > 0) {
                        fileSize = file.length();
                    }
                }
            } else {
                uri = Uri.parse(resource.getUri());
                if (fileMaxSize > 0) {
                    // For non-http URIs, the size comes from available() on a freshly opened
                    // stream. If opening fails, the size stays 0 and the source is copied without
                    // compression.
                    InputStream input = null;
                    try {
                        input = AppContext.getContext().getContentResolver().openInputStream(uri);
                        fileSize = input.available();
                    } catch (Exception e) {
                    } finally {
                        if (input != null) {
                            try {
                                input.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }
        if (uri == null) {
            return null;
        }
        // With fileMaxSize at 0 or below, fileSize stays 0 and this always takes the copy branch.
        if (fileMaxSize > 0 && fileSize > fileMaxSize) {
            if (!ServiceLocator.get(ImageCompressor.class).compress(uri, target, 2400, 2400, fileMaxSize)) {
                target = null;
            }
        } else {
            target = FileDownloader.copy(uri, target);
        }
        return target != null && target.exists() ? target : null;
    }

    public static String getCachedPath(MediaResource resource, long fileMaxSize) {
        File file = getCachedFile(resource, fileMaxSize);
        return file != null ? file.getAbsolutePath() : null;
    }

    /**
     * Returns null when the path does not exist or decoding fails; the intermediate bitmap is
     * recycled after encoding.
     */
    public static byte[] readPngBytes(String path, int size) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        Bitmap bitmap = decodeSquareRegion(file, size);
        return bitmapToPng(bitmap, true);
    }

    /**
     * Accepts only URLs starting with lowercase "http". The download is stored in the named backup
     * directory under a hash of the URL. Returns null if the URL is empty or not http, or if the
     * directory is unavailable.
     */
    public static File downloadToCache(String url, String name) {
        if(TextUtils.isEmpty(url) || !url.startsWith("http")){
            return null;
        }
        File dir = ServiceLocator.get(BackupFileSource.class).getDirectory(AppContext.getContext(), name);
        if (dir == null) {
            return null;
        }

        return ApiClient.getInstance().download(url, new File(dir, HashUtils.digest(url)));
    }

    public static String getShareDownloadPath(String url){
        File file = downloadToCache(url,"share");
        return file==null?null:file.getAbsolutePath();
    }
}
