/*
 * Asks the server whether a newer app version exists, caches the answer, and shows an upgrade
 * dialog or reports the outcome to a callback. check() sends the current version code. On an io
 * thread it stores any returned version under update/new_data and, for passive checks, silences
 * the prompt for a version the user skipped; then, on the main thread, it decides on the dialog
 * and the callback. skipVer writes the skip mark that passive checks compare against,
 * getNewVerInfo reads the cached answer back, and showDialog chooses how to present the dialog
 * based on the host type.
 */
package cn.quavatro.base.module.update;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import cn.quavatro.base.ContextHolder;
import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.base.core.api.CoreApi;
import cn.quavatro.base.core.log.ELog;
import cn.quavatro.base.core.manage.ConfigManage;
import cn.quavatro.base.core.net.NetWork;
import cn.quavatro.base.module.update.bean.UpdateDialogBean;
import cn.quavatro.base.module.update.bean.UpdateVerBean;
import cn.quavatro.base.module.update.dialog.UpdateDialogActivity;
import cn.quavatro.base.module.update.dialog.UpdateDialogFragment;
import cn.quavatro.base.utills.AppUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;

/**
 * 新版本检测
 *
 */
public class UpdateManager {

    /**
     * onSecusss gets true and the data when code 0 returns data, or false and null for code 1;
     * every other outcome reaches onFailure with -1.
     */
    public interface UpdateCheckCallback{
        void onSecusss(boolean hasNew,UpdateVerBean verBean);
        void onFailure(int code,String error);
    }

    /**
     * 执行更新检测
     * @param ctx  确保Context为Activity上下文
     */
    public static void check(final Activity ctx){
        // Passive check: a skipped version with flag 1 is not prompted, and no callback is made.
        check(ctx,false,0,null);
    }
    /**
     * 执行更新检测
     * @param ctx  确保Context为Activity上下文
     * @param callback 结果回调函数
     */
    public static void check(final Activity ctx, UpdateCheckCallback callback){
        // Active check: the dialog shows for any returned version, even a skipped one or one with
        // flag 0.
        check(ctx,true,0,callback);
    }

    /**
     * 执行更新检测
     * @param ctx 确保Context为Activity上下文
     * @param check 是否主动检测（不忽略已跳过的版本）
     * @param debugOffset 版本号偏移
     * @param callback 结果回调函数
     */
    public static void check(final Activity ctx,final boolean check,int debugOffset,UpdateCheckCallback callback){
        // The offset is added to the real version code, so code 10 with offset -1 sends 9 to the
        // server.
        int verCode = AppUtil.getVersionCode(ctx);
        NetWork.getApi(CoreApi.class)
                .checkVer(verCode+debugOffset)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<ResultModel<UpdateVerBean>, ResultModel<UpdateVerBean>>() {
                    @Override
                    public ResultModel<UpdateVerBean> apply(ResultModel<UpdateVerBean> model) throws Exception {
                        if(null != model && model.getCode() == 0 && null != model.getData()){
                            // Cached on every successful response, whether or not the version was
                            // skipped.
                            ConfigManage.get().put("update","new_data",model.getData());
                            if(!check){
                                // Only flag 1 can be silenced. With a stored skip of 12, version
                                // 12 gets flag 0 and no dialog, while version 13 still prompts;
                                // other flags such as 3 always prompt.
                                if(model.getData().getFlag() == 1){
                                    long skip = ConfigManage.get().getInteger("update","data_skip",0L);
                                    ELog.w("skip:"+skip);
                                    if(skip >= model.getData().getVer()){
                                        model.getData().setFlag(0);
                                    }
                                }
                            }
                        }
                        return model;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResultModel<UpdateVerBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ResultModel<UpdateVerBean> model) {
                        ELog.d(""+model);
                        if(null != model && model.getCode() == 0 && null != model.getData()){
                            // Shows when the check is active or the flag is still non-zero; flag 3
                            // removes the close option, and any other flag keeps it.
                            if(check || model.getData().getFlag() != 0){
                                UpdateDialogBean bean = new UpdateDialogBean();
                                bean.setTitle("是否升级到"+model.getData().getVername()+"版本？");
                                bean.setDesc(""+model.getData().getDesc());
                                bean.setButton("升级版本");
                                bean.setClose(model.getData().getFlag()!=3);
                                bean.setRes(-1);
                                bean.setColor(0xff114494);
                                bean.setData(model.getData());
                                showDialog(ctx,bean);
                            }
                            // Reports true whenever data came back, even when no dialog was shown.
                            if(null != callback){
                                callback.onSecusss(true,model.getData());
                            }
                        }else if(null != model && model.getCode() == 1){
                            if(null != callback){
                                callback.onSecusss(false,null);
                            }
                        }else{
                            if(null != callback){
                                callback.onFailure(-1,"未知错误");
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ELog.e(""+e.getMessage());
                        if(null != callback){
                            callback.onFailure(-1,"未知错误");
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Returns the cached version only while it is newer than the installed one, so the result is
     * null once the app is on that version; a stored value that is not an UpdateVerBean also gives
     * null.
     */
    public static UpdateVerBean getNewVerInfo(){
        Serializable object = ConfigManage.get().get("update","new_data",null);
        if(null != object && object instanceof UpdateVerBean){
            UpdateVerBean bean = (UpdateVerBean) object;
            int verCode = AppUtil.getVersionCode(ContextHolder.getContext());
            if(verCode < bean.getVer()){
                return bean;
            }
        }
        return null;
    }

    public static void skipVer(long ver){
        // Passive checks then treat every version up to and including ver as skipped.
        ConfigManage.get().putAsync("update","data_skip", ver,0L,null);
    }

    public static void showDialog(Activity ctx,UpdateDialogBean bean){
        // Nothing is shown without a host, a bean or version data.
        if(null == ctx || null == bean || null == bean.getData()){
            return;
        }
        // FragmentActivity hosts get UpdateDialogFragment; any other activity goes through
        // UpdateDialogActivity.show.
        if(ctx instanceof FragmentActivity){
            UpdateDialogFragment.show((FragmentActivity)ctx,bean);
        }else{
            UpdateDialogActivity.show(ctx,bean);
        }
    }


}
