/*
 * Keeps app parameters in the local CoreDatabase and refreshes them from the server. get reads a
 * single value locally, with no network involved. async_params sends the stored last-update marker
 * to the API, and when the response code is 0 it writes the returned key/value map into the
 * database.
 */
package cn.quavatro.base.module.param;

import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.base.core.api.CoreApi;
import cn.quavatro.base.core.db.CoreDatabase;
import cn.quavatro.base.core.log.ELog;
import cn.quavatro.base.core.net.NetWork;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.ConcurrentHashMap;

public class ParamManage {

    public static final String PARAM_LAST_UPDATE_KEY="param_last_update_key";

    /**
     * 获取参数
     */
    public static String get(String key, String defValue){
        // Returns defValue when the database has no entry for key.
        return CoreDatabase.get().param_get(key, defValue);
    }

    /**
     * 异步更新
     */
    public static void async_params() {
        // Falls back to "0" when no update marker has been stored yet.
        String updateTime = CoreDatabase.get().param_get(PARAM_LAST_UPDATE_KEY, "0");
        // Both subscription and delivery run on the io scheduler, so the database write in onNext
        // happens off the main thread.
        NetWork.getApi(CoreApi.class).getAppParams(updateTime).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(
                new Observer<ResultModel<ConcurrentHashMap<String, String>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ResultModel<ConcurrentHashMap<String, String>> modelResultModel) {
                        // Only code 0 counts as success; a null result or any other code is
                        // dropped without a log.
                        if (modelResultModel!=null && modelResultModel.getCode()==0){
                            ELog.d("更新在线参数数量:" + CoreDatabase.get().param_update(modelResultModel.getData()));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are only logged; nothing retries or changes the stored marker.
                        ELog.e(""+e);
                    }

                    @Override
                    public void onComplete() {
                    }
                }
        );
    }
}
