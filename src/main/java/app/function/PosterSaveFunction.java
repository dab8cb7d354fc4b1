/*
 * Saves a scene as a local draft and returns a bean describing it, posting nothing to the server.
 * apply checks that the scene has a size, exports its Design and passes both to savePoster.
 * savePoster names a JPEG thumbnail after the design's MD5 hash, renders it only if that file is
 * missing, and stores the work through UserDataHelper. highQuality and options must be set through
 * the chained setters before apply runs.
 */
package app.function;

import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.annotations.NonNull;
import android.graphics.Bitmap;
import android.text.TextUtils;

import app.scene.Scene;
import app.drawing.design.Design;
import app.config2.UserDataHelper;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.app.PosterWorksBean;

import java.io.File;
import java.util.Map;

import app.storage.BackupFileSource;



import app.resources.AppContext;
import app.manager.ServiceLocator;
import app.geometry.DensityUtil;

/**
 * 仅保存到草稿,不提交作品
 */
public class PosterSaveFunction implements Function<Scene, PosterWorksBean> {
    /**
     * All five constructor values go to saveWorkAuto; posterId also becomes the returned bean's
     * id.
     */
    public final long posterId,templateId;
    public final int type;
    public final boolean vip, free;
    public Map<String,String> options;
    public boolean highQuality;

    public PosterSaveFunction(long templateId, long posterId, int type, boolean vip, boolean free) {
        this.templateId = templateId;
        this.posterId = posterId;
        this.type = type;
        this.vip = vip;
        this.free = free;
    }

    @Override
    public PosterWorksBean apply(@NonNull Scene scene) throws Exception {
        if(scene == null || !scene.hasSize()){
            throw new Exception(AppContext.getString(R.string.string_msg_invalid_drawing_helper));
        }
        Design design = scene.toData();
        if(design == null ){
            throw new Exception(AppContext.getString(R.string.string_msg_drawing_export_failure));
        }
        PosterWorksBean posterWorksBean = savePoster(scene,design,null);
        if(posterWorksBean == null){
            throw new Exception(AppContext.getString(R.string.string_msg_drawing_save_db_failure));
        }
        return posterWorksBean;
    }


    /**
     * ds is the design hash. Callers that already have it pass it in; null or empty makes it
     * computed here. A thumbnail that fails still lets the work be saved, only without a cover.
     */
    public PosterWorksBean savePoster(Scene scene, Design design, String ds) throws Exception {
        // 获取缩略图
        design = design == null ? scene.toData() : design;
        if(TextUtils.isEmpty(ds)){
            ds = DensityUtil.md5(design);// 获取唯一数据HASH值
        }
        File path = ServiceLocator.get(BackupFileSource.class).getSubDir(AppContext.getContext(),"poster","thumb");
        File cache = new File(path,ds +".jpg");
        // Because the file is named by the hash, an unchanged design reuses its existing thumbnail
        // instead of rendering again.
        if(!cache.exists()){
            Bitmap preview;
            // highQuality uses the opaque export; otherwise RGB_565, which has no alpha channel
            // and takes two bytes per pixel.
            if(highQuality){
                preview = scene.exportOpaqueBitmap(600,options);
            }else{
                preview = scene.exportBitmap(Bitmap.Config.RGB_565,600,options);
            }
            // A partly written file is deleted so a later call's exists() check does not take it
            // for a finished thumbnail.
            if(preview == null || !DensityUtil.saveBitmap(cache, preview, 80, Bitmap.CompressFormat.JPEG)){
                if(cache.exists()){
                    cache.delete();
                }
                cache = null;
            }
            if(preview != null && !preview.isRecycled()){
                preview.recycle();
            }
        }
        String thumb = null;
        // A result above 0 counts as success; 0 or less leaves work null, and apply reports that
        // as a save error.
        long result = UserDataHelper.getInstance().saveWorkAuto(templateId,type, cache ==null ? null : cache.toURI().toString(),ds, design,vip,free, posterId);
        PosterWorksBean work = null;
        if(result > 0){
            work = new PosterWorksBean(type,result);
            work.setId(posterId);
            // Width times 100 over height, the same scale the post functions send.
            work.setRatio(design.getMeasureWidth() * 100 / design.getMeasureHeight());
            // thumb is still null here, so a draft without a saved thumbnail gets no cover.
            work.setCover(cache != null ? cache.toURI().toString(): thumb);
            work.setMd5(ds);
            work.setVip(vip);
            work.setFree(free);
        }
        return work;
    }


    public PosterSaveFunction setHighQuality(boolean highQuality) {
        this.highQuality = highQuality;
        return this;
    }

    public PosterSaveFunction setOptions(Map<String, String> options) {
        this.options = options;
        return this;
    }

}
