/*
 * Defines the contract for uploading one file, either blocking through execute or asynchronously
 * through enqueue with a Callback. It also offers a static helper that reads a file's MIME type
 * from its media metadata.
 */
package cn.quavatro.base.core.upload.engine;

import android.media.MediaMetadataRetriever;

import cn.quavatro.base.core.upload.bean.HttpResponse;

import java.util.Map;

// 请求引擎
public abstract class RequestEngine {

    public interface Callback {
        void onSuccess(HttpResponse response);
        void onError(Exception e);
    }
    //同步请求
    abstract public HttpResponse execute(
            String url,
            String filePath,
            String shareName,
            String mimeType,
            Map<String, String> headers,
            Map<String, String> params
    ) throws Exception;
    // 异步请求
    abstract public void enqueue(
            String url,
            String filePath,
            String shareName,
            String mimeType,
            Map<String,String> headers,
            Map<String, String> params,
            Callback callback
    );

    static public String getMimeType(String filePath){
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String type = "file/*";
        try{
            if (filePath != null){
                retriever.setDataSource(filePath);
                String extracted = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
                if (extracted != null) type = extracted;
            }
        }catch (RuntimeException e){
        }finally {
            // The retriever is released on every path, and a failure while releasing is ignored so
            // the computed type is still returned.
            try { retriever.release(); } catch (Exception e) { }
        }
        return type;
    }
}
