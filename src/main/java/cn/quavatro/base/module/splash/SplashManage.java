/*
 * Caches splash promotion entries through ConfigManage under group "splash", key "datas".
 * getSplashInfo reads that list and returns one entry picked at random, or null when nothing is
 * cached or reading fails. init fetches a fresh list on an IO thread and then either stores it
 * with a three-day lifetime or deletes the cache. Callers read first and refresh afterwards, so
 * each launch shows what an earlier fetch stored.
 */
package cn.quavatro.base.module.splash;

import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.base.core.api.CoreApi;
import cn.quavatro.base.core.log.ELog;
import cn.quavatro.base.core.manage.ConfigManage;
import cn.quavatro.base.core.net.NetWork;
import cn.quavatro.base.module.splash.bean.SplashInfoBean;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SplashManage {

    public SplashManage() { }

    public SplashInfoBean getSplashInfo() {
        try {
            // The unchecked cast and any read failure end in the catch below, which turns them
            // into a null result.
            List<SplashInfoBean> list = (List<SplashInfoBean>) ConfigManage.get().get("splash",
                    "datas",
                    null);
            if (list != null && list.size() > 0) {
                // The pick is uniform; with 3 cached entries, nextInt(3) yields index 0, 1 or 2.
                return list.get(new Random().nextInt(list.size()));
            }
        } catch (Exception ignored) { }

        return null;
    }

    public static void init() {
        NetWork.getApi(CoreApi.class).getAppSplash()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Observer<ResultModel<ArrayList<SplashInfoBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) { }

                    @Override
                    public void onNext(ResultModel<ArrayList<SplashInfoBean>> resultModel) {
                        if (resultModel != null && resultModel.getCode() == 0) {
                            ArrayList<SplashInfoBean> list = resultModel.getData();
                            // Three days expressed in seconds: 3 * 24 * 3600 = 259200.
                            long threeDays = 3 * 24 * 3600;
                            ConfigManage.get().put("splash", "datas", list, threeDays);
                        } else {
                            // A null result or a non-zero code clears the cache, so the next
                            // launch gets null from getSplashInfo and shows the local images.
                            ConfigManage.get().delete("splash", "datas");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network failure only logs, leaving any existing cache in place.
                        ELog.e(e + "");
                    }

                    @Override
                    public void onComplete() { }
                });
    }
}
