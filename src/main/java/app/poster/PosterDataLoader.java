/*
 * Resolves poster infos to poster data by reading each from PosterDatabase and refreshing stale or
 * missing entries from the server in one batch. apply builds the list in input order and queues
 * entries to sync. syncPosterData then saves the server copies locally and swaps them in place,
 * and entries still without data are dropped. Progress reads 50 before the local pass and 100
 * after it.
 */
package app.poster;

import io.reactivex.rxjava3.annotations.NonNull;
import android.text.TextUtils;

import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.poster.PosterDataBean;
import cn.quavatro.xinyu.module.bean.poster.PosterInfoBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Response;


import app.task.BaseMapper;

import app.api.ApiClient;
import app.config2.PosterDatabase;
import app.link.QueryParams;
import app.resources.AppContext;
import app.toast.JsonBodies;
import app.api.ElementApi;

public class PosterDataLoader extends BaseMapper<List<PosterInfoBean>, List<PosterDataBean>> {
    /**
     * Returns false without a request when either list is null or empty. Otherwise it returns
     * whether posters is non-empty, a result apply ignores.
     */
    public final boolean syncPosterData(List<PosterDataBean> posters, List<PosterInfoBean> syncList) {
        if (null == posters
                || posters.size() < 1
                || null == syncList
                || syncList.size() < 1) {
            return false;
        }
        // Starts with every requested key; each key the server answers is removed, leaving the
        // keys to touch in the local cache.
        List<String> miss = new ArrayList<>();
        for (PosterInfoBean poster : syncList) {
            miss.add(poster.getInfoKey());
        }
        if (syncList.size() < 1) {
            return true;
        }
        try {
            ElementApi api = ApiClient.create(ElementApi.class);
            Response<ResultModel<ArrayList<PosterDataBean>>> response = api.getTemplateData(JsonBodies.toJsonRequestBody(syncList)).execute();
            ResultModel<ArrayList<PosterDataBean>> result = null;
            if (response.isSuccessful()) {
                result = response.body();
            }
            List<PosterDataBean> info = null != result
                    && result.getCode() == 0 ? result.getData() : null;
            if (null != info) {
                for (PosterDataBean poster : info) {
                    if (null == poster) {
                        continue;
                    }
                    PosterDatabase.getInstance().saveTemplateBean(poster);
                    miss.remove(poster.getInfoKey());
                    // indexOf relies on PosterDataBean equality to find the placeholder or stale
                    // bean that the server copy replaces.
                    int index = posters.indexOf(poster);
                    if (index >= 0) {
                        posters.set(index, poster);
                    }
                }
                // 服务端未返回的数据
                for (String key : miss) {
                    // Only keys with exactly two underscore-separated parts are touched; the
                    // second part is parsed as an int with 0 as fallback.
                    String[] temp = key.split("_");
                    if (null != temp && temp.length == 2) {
                        PosterDatabase.getInstance().touchTemplateCache(QueryParams.parseInt(temp[1], 0), temp[0]);
                    }
                }
            }
        } catch (IOException e) {
            // IOExceptions are only logged, so apply still returns whatever data was already
            // stored.
            e.printStackTrace();
        }
        return posters.size() > 0;
    }

    @Override
    public List<PosterDataBean> apply(@NonNull List<PosterInfoBean> infoBeans) throws Exception {
        if (null == infoBeans || infoBeans.size() < 1) {
            throw new Exception(AppContext.getString(R.string.string_msg_invalid_data));
        }
        List<PosterDataBean> posterList = new ArrayList<>();
        List<PosterInfoBean> sync = new ArrayList<>();
        long cache = System.currentTimeMillis() / 1000;
        // 5 天模板更新一次
        cache = cache - 60 * 60 * 24 * 5;
        PosterDataBean bean;
        setProgress(50);
        for (PosterInfoBean poster : infoBeans) {
            if (null == poster || !poster.isValid()) {
                continue;
            }
            bean = PosterDatabase.getInstance().getTemplate(poster.getId(), poster.getType());
            if (null != bean) {
                if (null != poster.getMd5() && !poster.getMd5().equals(bean.getMd5())) {
                    if (bean.getUpdate_at() < cache) {
                        sync.add(poster);
                    }
                }
            } else {
                // Uncached posters get a bean built from the info, which is dropped at the end if
                // the server leaves it without data.
                bean = new PosterDataBean(poster);
                // 新的模板未缓存，将md5置为空
                poster.setMd5(null);
                sync.add(poster);
            }
            posterList.add(bean);
        }
        setProgress(100);
        if (sync.size() > 0) {
            syncPosterData(posterList, sync);
        }
        // 移除无数据的模板
        Iterator<PosterDataBean> iterator = posterList.iterator();
        while (iterator.hasNext()) {
            bean = iterator.next();
            if (null == bean || TextUtils.isEmpty(bean.getData())) {
                iterator.remove();
            }
        }
        return posterList;
    }
}
