/*
 * Posts a scene's design to the server as a template and returns the id the server replies with.
 * apply checks login, the template-post permission and the scene, exports a non-empty Design, and
 * uploads a cover through uploadCover. It then sends the design with its MD5, cover id, ratio and
 * any extras in one blocking call. After success, a positive posterId also saves a local draft,
 * and a positive templateId deletes the local template record. options and extras must be set
 * before apply.
 */
package app.function;

import io.reactivex.rxjava3.functions.Function;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import app.scene.Scene;
import app.drawing.design.Design;
import app.config2.UserDataHelper;

import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.user.authorize.UserAuthorizeActivity;

import java.io.File;
import java.util.Map;
import java.util.Random;

import app.storage.BackupFileSource;
import app.util.HashUtils;

import retrofit2.Response;


import app.resources.AppContext;
import app.manager.ServiceLocator;
import app.geometry.DensityUtil;
import app.upload.FileUploader;
import log.Logger;
import app.account.AccountManager;
import app.api.ApiClient;
import app.api.ElementApi;

/**
 * 发布为模板 | 更新模板
 */
public class TemplatePostFunction implements Function<Scene,Long> {
    /**
     * templateId is sent as the id parameter and, when positive, picks the local record deleted
     * after posting; a positive posterId triggers the draft save.
     */
    public final long templateId, posterId;
    /**
     * Added last with putAll, so a key here replaces a built-in one such as md5 or data.
     */
    public Map<String,Object> extras;
    /**
     * Export options shared by the cover render and the draft thumbnail.
     */
    public Map<String,String> options;

    public TemplatePostFunction(long templateId, long posterId) {
        this.templateId = templateId;
        this.posterId = posterId;
    }

    /**
     * Renders the scene as RGB_565, writes it to a randomly named WebP temp file, uploads it and
     * returns the upload id, or 0 when export, saving or upload fails.
     */
    public final long uploadCover(Scene scene, String ds){
        Bitmap bitmap = scene.exportBitmap(Bitmap.Config.RGB_565, 720, options);
        long id = 0;
        if(bitmap != null){
            File cache = new File(ServiceLocator.get(BackupFileSource.class).getDir(AppContext.getContext(),"temp") ,
                    HashUtils.md5((System.currentTimeMillis() +"_"+ (new Random().nextInt(8999) + 1000))) + ".webp");
            // WEBP_LOSSY exists only from Android R; older versions use plain WEBP.
            if(DensityUtil.saveBitmap(cache, bitmap, 75, Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? Bitmap.CompressFormat.WEBP_LOSSY:Bitmap.CompressFormat.WEBP)){
                try {
                    id = FileUploader.obtain("app", null)
                            .uploadFile(cache,null,"thumb/cover",true)
                            .getId();
                } catch (Exception e) {
                    // A failed upload is logged and leaves id at 0, which apply rejects as a
                    // thumbnail error.
                    Logger.error("store_uploader",e.getLocalizedMessage());
                }
            }
            // The bitmap and temp file are released whether or not the upload worked.
            if(!bitmap.isRecycled()){
                bitmap.recycle();
            }
            if(cache.exists()){
                cache.delete();
            }
        }
        return id;
    }

    @Override
    public Long apply(Scene scene) throws Exception {
        Context context = AppContext.getContext();
        if(!UserAuthorizeActivity.checkLogin(context,null)){
            throw new Exception(AppContext.getString(R.string.string_msg_post_login_operation));
        }
        if(!AccountManager.getInstance().hasPermission("app:template:post")){
            throw new Exception(AppContext.getString(R.string.string_msg_user_has_no_permission));
        }
        if(scene == null || !scene.hasSize()){
            throw new Exception(AppContext.getString(R.string.string_msg_invalid_drawing_helper));
        }
        Design design = scene.toData();
        if(design == null ){
            throw new Exception(AppContext.getString(R.string.string_msg_drawing_export_failure));
        }else if(design.getLayers().size() < 1){
            throw new Exception(AppContext.getString(R.string.string_msg_invalid_drawing_data));
        }
        // 获取缩略图
        String ds = DensityUtil.md5(design);// 获取唯一数据HASH值
        // The hash is computed once and reused for both the post and the draft save.
        long thumb = uploadCover(scene, ds);
        if(thumb < 1){
            throw new Exception(AppContext.getString(R.string.string_msg_thumb_gen_error));
        }
        // 构造提交的参数数据
        Map<String ,Object> params = new ArrayMap<>();
        params.put("id",templateId);
        params.put("md5", ds);
        params.put("thumb",thumb);
        params.put("data", design);
        // Float math before truncation, e.g. 1080 by 1920 gives 56.25, sent as 56.
        params.put("ratio", (int)(design.getWidth() * 100.0F / design.getHeight()));
        if(extras != null && extras.size() > 0){
            params.putAll(extras);
        }
        // 提交数据获取结果
        Response<ResultModel<Long>> response = ApiClient.create(ElementApi.class).postTemplate(params).execute();
        // A non-2xx response and an empty body both become the connection error; a nonzero code
        // becomes the server's message or a generic one.
        ResultModel<Long> result = response.isSuccessful() ? response.body() : null;
        if(result == null ){
            throw new Exception(AppContext.getString(R.string.string_msg_connect_server_error));
        }else if(result.getCode() != 0){
            throw new Exception(TextUtils.isEmpty(result.getMsg()) ? AppContext.getString(R.string.string_msg_data_load_error) :result.getMsg());
        }
        // 提交成功,关联草稿
        if(posterId > 0){
            // Fills the constructor's (templateId, posterId, type, vip, free) slots in order: this
            // posterId, the server's id, type -1, then false and false; passing ds avoids hashing
            // again.
            new PosterSaveFunction(posterId,result.getData(),-1,false,false)
                    .setOptions(options)
                    .savePoster(scene,design, ds);
        }
        // 清理草稿
        if(templateId > 0){
            // Runs only after the server accepted the post, so a failed post keeps the local
            // template.
            UserDataHelper.getInstance().deleteTemplate("tid", templateId);
        }
        return result.getData();
    }

    /**
     * Adds or replaces one extra; a null value removes the key and a null or empty key is ignored.
     * The map is created on first use, and this is returned for chaining.
     */
    public TemplatePostFunction putExtra(String key, Object value){
        if(key != null && !key.isEmpty()){
            if(extras == null){
                extras = new ArrayMap<>();
            }
            if(value == null){
                extras.remove(key);
            }else{
                extras.put(key,value);
            }
        }
        return this;
    }

    /**
     * Returns this so it can be chained with putExtra before apply runs.
     */
    public TemplatePostFunction setOptions(Map<String, String> options) {
        this.options = options;
        return this;
    }
}
