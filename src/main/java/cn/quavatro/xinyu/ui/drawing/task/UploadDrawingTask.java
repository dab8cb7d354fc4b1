/*
 * Publishes the Drawing passed to execute. First, each local image URI in the background and in
 * image layers is replaced with a remote URL. Then the drawing is sent as JSON along with the id,
 * title, keys, category and aspect ratio. On success, the cover written by DrawingExportTask is
 * uploaded under a key derived from the returned id. Failures are reported as a ResultModel with
 * code -1 and a message. The result reaches the UploadListener on the main thread.
 */
package cn.quavatro.xinyu.ui.drawing.task;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.quavatro.base.ContextHolder;
import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.base.core.log.ELog;
import cn.quavatro.base.core.net.NetWork;
import cn.quavatro.base.core.upload.UploadResolver;
import cn.quavatro.base.core.upload.bean.UploadResult;
import cn.quavatro.base.core.upload.client.UploadClient;
import cn.quavatro.base.utills.StorageUtils;
import cn.quavatro.drawing.board.bean.Drawing;
import cn.quavatro.drawing.board.bean.layer.LayerBean;
import cn.quavatro.drawing.board.bean.layer.impl.ImageLayerBean;
import cn.quavatro.xinyu.common.helper.ImageCompressHelper;
import cn.quavatro.xinyu.common.utils.Util;
import cn.quavatro.xinyu.module.api.AppApi;
import cn.quavatro.xinyu.module.db.AppDatabase;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import retrofit2.Response;

public class UploadDrawingTask extends AsyncTask<Drawing, Void, ResultModel<Long>> {

    private final long mId;
    private final String mTitle;
    private final String mKeys;
    private final int mCategory;
    private final ImageCompressHelper mCompressHelper;
    private final File mCompressDir;
    private UploadClient mUploadClient;
    private UploadListener mUploadListener;

    public UploadDrawingTask(long id, String title, String keys, int category) {
        this.mCompressHelper = new ImageCompressHelper();
        this.mCompressDir = StorageUtils.getCacheDirectory(ContextHolder.getContext(),"compress");
        this.mId = id;
        this.mTitle = title;
        this.mKeys = keys;
        this.mCategory = category;
    }

    @Override
    protected ResultModel<Long> doInBackground(Drawing... drawings) {
        // Only the first Drawing passed to execute is used.
        if(drawings == null || drawings.length < 1){
            return getErrorResult("\u672a\u53d1\u73b0\u8981\u4e0a\u4f20\u7684\u5185\u5bb9!");
        }
        Drawing drawing = drawings[0];
        // If any image cannot be replaced, the task stops here, so no drawing is sent while it
        // still holds a local image URI.
        if(!legitimizeDrawing(drawing)){
            return getErrorResult("\u56fe\u7247\u4e0a\u4f20\u5931\u8d25!");
        }
        try {
            // The last argument is the width-to-height ratio, for example 0.75 for a 1200 by 1600
            // drawing.
            Response<ResultModel<Long>> response =  NetWork.getApi(AppApi.class).uploadDawing(mId, mTitle, mKeys, mCategory, new Gson().toJson(drawing),1.0F * drawing.getWidth()/drawing.getHeight()).execute();
            ELog.w("Response:"+response.toString());
            if(response != null && response.code() == 200){
                if(response.body() != null){
                   // Code 0 in the body marks success, and only then is the cover uploaded. The
                   // body is returned whatever its code, so the listener sees the server's result.
                   if( response.body().getCode() == 0){
                       File dir = StorageUtils.getCacheDirectory(ContextHolder.getContext(),"cache");
                       if(dir != null){
                           File cover = new File(dir,"export_drawing_cover.jpg");
                           // A failed cover upload is only logged and the success result is still
                           // returned. The local cover file is deleted only when the upload call
                           // returns without throwing.
                           try{
                               getUploadClient().upload(cover, "cover/" + Util.getTemplateIconKey(response.body().getData()), null);
                               if(cover.exists()){
                                   cover.delete();
                               }
                           }catch (Exception e){
                               ELog.e("\u5c01\u9762\u4e0a\u4f20\u5931\u8d25:"+e.getLocalizedMessage());
                               e.printStackTrace();
                           }
                       }
                   }
                    return response.body();
                }
                return getErrorResult("\u7a0b\u5e8f\u51fa\u9519\uff0c\u53d1\u5e03\u5931\u8d25!");
            }else{
                return getErrorResult("\u7f51\u7edc\u51fa\u9519\uff0c\u53d1\u5e03\u5931\u8d25!");
            }
        } catch (IOException e) {
            // An IOException from the request is logged, then falls through to the generic error
            // result below.
            ELog.e("\u6a21\u7248\u4fe1\u606f\u53d1\u5e03\u5931\u8d25\uff01"+e.getLocalizedMessage());
        }
        return getErrorResult("\u6a21\u7248\u4fe1\u606f\u53d1\u5e03\u5931\u8d25\uff01");
    }

    @Override
    protected void onPostExecute(ResultModel<Long> res) {
        if(mUploadListener != null){
            mUploadListener.onUpload(res);
        }
        mUploadListener = null;
    }

    /**
     * Gives local failures the same result type as server replies, with code -1 so they never look
     * like the success code 0.
     */
    private ResultModel<Long> getErrorResult(String msg){
        ResultModel<Long> res = new ResultModel<>();
        res.setCode(-1);
        res.setMsg(msg);
        return res;
    }

    /**
     *　处理移动端上传的本地文件
     */
    private boolean legitimizeDrawing(Drawing drawing){
        if(drawing == null){
            return false;
        }
        //处理背景图片
        if(!legitimizeImageUri(drawing.getBackground())){
            return false;
        }
        //处理所有添加的图层
        for (LayerBean layer : drawing.getLayers()) {
            // Non-image and null layers are skipped. Image layers are rewritten in place in order,
            // and the first failure returns false, leaving earlier layers already pointing at
            // remote URLs.
            if(layer != null && layer instanceof  ImageLayerBean){
                if(!legitimizeImageUri((ImageLayerBean) layer)){
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 获取上传客户端
     * @return 上传客户端
     */
    private UploadClient getUploadClient(){
        // Looked up once and reused for the image uploads and the cover upload.
        if(mUploadClient == null){
            mUploadClient = UploadResolver.get("picture");
        }
        return mUploadClient;
    }

    /**
     * 判断并处理本地图片
     *
     * @return 图片是否处理成功
     */
    private boolean legitimizeImageUri(ImageLayerBean layer) {
        // Layers without an image URI, and URIs starting with http, need no work and count as
        // success.
        if(layer == null || layer.getConfig() == null || TextUtils.isEmpty(layer.getConfig().getUri())){
            return true;
        }
        if(layer.getConfig().getUri().startsWith("http")){
            return true;
        }
        UploadClient client = getUploadClient();
        if(client == null){
            return false;
        }
        String uri = layer.getConfig().getUri();
        // A local URI uploaded before maps to its stored remote URL, which skips a second
        // compression and upload.
        String url = AppDatabase.get().get_cache_url(uri);

        if(!TextUtils.isEmpty(url)){
            layer.getConfig().setUri(url);
            return true;
        }
        // The compressed copy takes the URI's last path segment as its name, so .../photos/a.jpg
        // becomes a.jpg in the compress directory.
        File localZipFile = new File(mCompressDir, uri.substring(uri.lastIndexOf("/") + 1));
        boolean res = mCompressHelper.compress(Uri.parse(uri), localZipFile, 1280, 1280, 80, null);
        if (res) {
            UploadResult result = null;
            try {
                String datePath = new SimpleDateFormat("yyyy/MM/dd/").format(new Date(System.currentTimeMillis()));
                // The key joins the date path above, a random UUID, and .png when the URI contains
                // png in any case, otherwise .jpg.
                String key = datePath + UUID.randomUUID().toString() + (uri.toLowerCase().contains("png") ? ".png" : ".jpg");
                result = client.upload(localZipFile, key, null);
                // Recording the mapping lets a later publish of the same local image reuse this
                // URL.
                AppDatabase.get().add_cache_url(uri,result.getUrl());
                layer.getConfig().setUri(result.getUrl());

                return true;
            } catch (Exception e) {
               ELog.e("\u4e0a\u4f20\u5931\u8d25:"+e.getLocalizedMessage());
                e.printStackTrace();
            }
        }else{
            ELog.e("\u538b\u7f29\u5931\u8d25");
        }
        // Reached when compression fails or the upload throws; the layer then keeps its local URI.
        return false;
    }

    /**
     * Returns this so the listener can be set in the same expression that creates the task, before
     * execute.
     */
    public UploadDrawingTask setUploadListener(UploadListener uploadListener) {
        this.mUploadListener = uploadListener;
        return this;
    }

    public interface UploadListener{
        void onUpload(ResultModel<Long> res);
    }

}
