/*
 * Resolves a bucket or category id into its list of poster sources, acting as an RxJava mapping
 * function. apply reads the page cache first and returns an entry younger than 24 hours without
 * any network call. Otherwise it asks the server for the collection version through fetchVersion,
 * and downloads the list with fetchCollectionSources only when that version is newer than the
 * cached one. A failed download falls back to the cached list when one exists.
 */
package app.poster;

import io.reactivex.rxjava3.functions.Function;
import android.text.TextUtils;

import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.PosterSource;
import cn.quavatro.xinyu.module.bean.common.DataWrap;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

import app.api.ElementApi;
import app.resources.AppContext;
import log.Logger;
import app.api.ApiClient;

public class PosterCollectionLoader implements Function<Long, ArrayList<PosterSource>> {

    /**
     * Used in the request as both the view value and the query parameter name, so "bucket" gives
     * view=bucket&bucket=<id>.
     */
    public final String type;

    public PosterCollectionLoader(String type) {
        // Any other value, including null, throws before the object is built.
        if (!"bucket".equals(type) && !"category".equals(type)) {
            throw new RuntimeException("不被支持的集合类型!");
        }
        this.type = type;
    }

    public final ArrayList<PosterSource> fetchCollectionSources(long bucket_id, long version) throws Exception {
        Response response = ApiClient.getInstance().getHttpClient().newCall(new Request.Builder()
                .url("https://content.example/api/rest/app/template/list?type=source&limit=1000&view=" + type + "&" + type + "=" + bucket_id + "&v=" + version)
                .build()).execute();
        // The response is closed before throwing so the connection is released; on success,
        // string() below reads the body and closes it.
        if (response == null || !response.isSuccessful()) {
            if (response != null) {
                response.close();
            }
            throw new Exception(AppContext.getString(R.string.string_msg_connect_server_error));
        }
        Gson gson = new Gson();
        ResultModel<ArrayList<PosterSource>> model = gson.fromJson(response.body().string(), new TypeToken<ResultModel<ArrayList<PosterSource>>>() {
        }.getType());
        if (model == null) {
            throw new Exception(AppContext.getString(R.string.string_msg_connect_server_error));
        }
        // The error shows the server's message when it has one, and a generic load-error text
        // otherwise.
        if (model.getCode() != 0 || model.getData() == null) {
            throw new Exception(!TextUtils.isEmpty(model.getMsg()) ? model.getMsg() : AppContext.getString(R.string.string_msg_data_load_error));
        }
        return model.getData();
    }

    /**
     * Any exception, non-2xx reply or nonzero code yields 0 rather than an error, so apply treats
     * the collection as having no newer version.
     */
    public final long fetchVersion(long id) {
        long version = 0;
        try {
            retrofit2.Response<ResultModel<Long>> response = ApiClient.create(ElementApi.class).getVersion(this.type, id).execute();
            ResultModel<Long> model = response.isSuccessful() ? response.body() : null;
            version = model != null && model.getCode() == 0 ? model.getData() : 0;
        } catch (Exception e) {
            Logger.debug("_load_version", e.getLocalizedMessage());
        }
        return version;
    }

    @Override
    public ArrayList<PosterSource> apply(Long id) throws Exception {
        if (id < 1) {
            throw new Exception("获取Bucket ID失败!");
        }
        String cache_name = "poster:collection:" + this.type + ":sources:" + id;
        DataWrap<ArrayList<PosterSource>> wrap = null;
        try {
            wrap = (DataWrap<ArrayList<PosterSource>>) App.getInstance2().getPageCache().get(cache_name);
            // An entry holding an empty list counts as missing, so empty collections are always
            // requested again.
            wrap = wrap == null || wrap.getData() == null || wrap.getData().size() < 1 ? null : wrap;
        } catch (Exception ignored) {
        }
        // 超过24小时，或版本已不同，则刷新缓存
        long now = System.currentTimeMillis() / 1000;
        // 86400 seconds is 24 hours, so an entry stored at time 1000 is served as-is until now
        // reaches 87400.
        if (wrap != null && now - wrap.getAt() < 86400) {
            return wrap.getData();
        }
        long version = fetchVersion(id);
        // With a cached version of 5, a server version of 5, or 0 after a failed lookup, returns
        // the cache; a server version of 6 triggers a download.
        if (wrap != null && wrap.getVersion() >= version) {
            return wrap.getData();
        }
        ArrayList<PosterSource> data;
        try {
            data = fetchCollectionSources(id, version);
            // An empty result is returned but not stored.
            if (data.size() > 0) {
                wrap = new DataWrap<>(data, null, version, now);
                App.getInstance2().getPageCache().put(cache_name, wrap, 0L);
            }
        } catch (Exception e) {
            // A download failure is hidden only when an older entry exists; with no cache, the
            // exception reaches the subscriber.
            if (wrap != null) {
                data = wrap.getData();
            } else {
                throw e;
            }
        }
        return data;
    }
}
