/*
 * Loads a feed subject by id. It reads the page cache first when useCache is set, and otherwise,
 * or on a miss, calls the API. Only results whose code is 0 and whose data is non-null are cached.
 */
package app.poster;

import io.reactivex.rxjava3.functions.Function;
import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.module.bean.poster.PosterFeedSubjectDataBean;

import app.api.ElementApi;
import app.api.ApiClient;
import retrofit2.Call;
import retrofit2.Response;

public class PosterFeedSubjectFunction implements Function<Long, PosterFeedSubjectDataBean> {
    public boolean useCache;

    public PosterFeedSubjectFunction() {
        // Defaults to reading the cache.
        this(true);
    }

    @Override
    public PosterFeedSubjectDataBean apply(@io.reactivex.rxjava3.annotations.NonNull Long subjectId) throws Exception {

        // Ids below 1 give null without any lookup.
        if (subjectId < 1) {
            return null;
        }

        String key = "feed_subject_data_" + subjectId;
        PosterFeedSubjectDataBean cacheBean = null;
        if (this.useCache) {
            // A failing read or a cached object of the wrong type counts as a miss.
            try {
                cacheBean = (PosterFeedSubjectDataBean) App.getInstance2().getPageCache().get(key);
            } catch (Exception ignored) {
            }
        }
        if (cacheBean == null) {
            Call<ResultModel<PosterFeedSubjectDataBean>> call = ApiClient.create(ElementApi.class).getFeedSubject(subjectId);
            // Errors thrown by execute propagate to the caller; an unsuccessful reply or a nonzero
            // code yields null.
            Response<ResultModel<PosterFeedSubjectDataBean>> response = call.execute();
            ResultModel<PosterFeedSubjectDataBean> result = response != null && response.isSuccessful() ? response.body() : null;
            if (result != null && result.getCode() == 0 && result.getData() != null) {
                cacheBean = result.getData();
                App.getInstance2().getPageCache().put(key, cacheBean, 86400L);
            }
        }

        return cacheBean;
    }

    public PosterFeedSubjectFunction(boolean useCache) {
        this.useCache = useCache;
    }
}
