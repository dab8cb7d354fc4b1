/*
 * Builds a poster together with the collection it belongs to. apply reuses the preset poster when
 * its id matches the requested one; otherwise loadPosterInfo reads it from the page cache or
 * fetches it through the API. Then, when a key and a positive collection id are set, apply loads
 * the template collection for them. The poster, the collection's name and poster list, and the
 * key, collection id and version end up in a PosterDataCollection, whose constructor makes sure
 * the poster appears in the list.
 */
package app.poster;

import io.reactivex.rxjava3.functions.Function;
import android.text.TextUtils;

import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.app.PosterBean;
import cn.quavatro.xinyu.module.bean.app.PosterInfoBean;

import java.io.InterruptedIOException;
import java.util.ArrayList;

import app.api.ElementApi;
import app.resources.AppContext;
import log.Logger;
import app.api.ApiClient;
import retrofit2.Call;
import retrofit2.Response;


public class PosterDataCollectionFunction implements Function<Long, PosterDataCollectionFunction.PosterDataCollection> {

    /**
     * Fixed at construction and copied onto each result; key and collectionId also decide whether
     * a collection is loaded.
     */
    public final long collectionId;
    public final long version;
    public final String key;
    /**
     * Optional preloaded poster that spares the info request when its id matches.
     */
    public PosterBean poster;

    public PosterDataCollectionFunction withPoster(PosterBean poster) {
        this.poster = poster;
        return this;
    }

    public static class PosterDataCollection {
        public String key;
        public PosterBean poster;

        public String categoryName;
        public ArrayList<PosterBean> posters;
        public long collectionId;
        public long version;

        /**
         * The given list is kept by reference and may have the poster appended to it.
         * poster.getId() is called for each non-null entry, so a null poster together with such a
         * list throws.
         */
        public PosterDataCollection(PosterBean poster, String categoryName, ArrayList<PosterBean> posters) {
            this.categoryName = categoryName;
            this.poster = poster;
            boolean attached = false;
            if (posters != null && posters.size() >= 1) {
                this.posters = posters;
                // Matching is by id: with entries 5 and 7, poster 7 counts as present, while
                // poster 9 is appended, leaving three entries.
                for (PosterBean posterBean : posters) {
                    if (posterBean != null && posterBean.getId() == poster.getId()) {
                        attached = true;
                        break;
                    }
                }
            } else {
                this.posters = new ArrayList<>();
            }
            // make sure the current poster is part of the list
            if (!attached) {
                this.posters.add(poster);
            }
            // When there is no category name, a PosterInfoBean poster supplies its own.
            if (TextUtils.isEmpty(categoryName) && poster instanceof PosterInfoBean) {
                this.categoryName = ((PosterInfoBean) poster).getCate_name();
            }

        }


        public PosterDataCollection withParams(String key, long collectionId, long version) {
            this.key = key;
            this.collectionId = collectionId;
            this.version = version;
            return this;
        }

        public Long getCollectionId() {
            return collectionId;
        }

        public String getKey() {
            return key;
        }

        public Long getVersion() {
            return version;
        }

        public PosterBean getPoster() {
            return poster;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public ArrayList<PosterBean> getPosters() {
            return posters;
        }
    }

    /**
     * No key and a collection id of 0, so apply never loads a collection.
     */
    public PosterDataCollectionFunction() {
        this(null, 0, 0);
    }

    public PosterDataCollectionFunction(String key, long id, long version) {
        this.key = key;
        this.collectionId = id;
        this.version = version;
    }

    public final PosterInfoBean loadPosterInfo(long poster) throws Exception {
        // Cached per poster id; a failing cache read or a cached object of the wrong type counts
        // as a miss.
        String key = "template:data:info:" + poster;
        PosterInfoBean cache = null;
        String failure = null;
        try {
            cache = (PosterInfoBean) App.getInstance2().getPageCache().get(key);
        } catch (Exception ignored) {
        }
        try {
            // The network is asked only when the cached info is missing or not valid.
            if (cache == null || !cache.isValid()) {
                Call<ResultModel<PosterInfoBean>> call = ApiClient.create(ElementApi.class).getPosterInfo(poster);
                Response<ResultModel<PosterInfoBean>> response = call.execute();
                if (response != null && response.isSuccessful() && response.body() != null) {
                    cache = response.body().getData();
                }
                // Valid info is cached with a lifetime argument of 86400. Otherwise the server's
                // message, or else a not-found text, becomes the failure message.
                if (cache != null && cache.isValid()) {
                    App.getInstance2().getPageCache().put(key, cache, 86400L);
                } else if (response != null && response.body() != null && !TextUtils.isEmpty(response.body().getMsg())) {
                    failure = response.body().getMsg();
                } else {
                    failure = AppContext.getString(R.string.string_msg_content_not_found);
                }
            }
        } catch (InterruptedIOException e) {
            // InterruptedIOException, which includes socket timeouts, is rethrown. Any other
            // error, such as a failing execute, leaves failure null and ends in the connect-error
            // message.
            throw e;
        } catch (Exception ignored) {
        }
        if (cache != null && cache.isValid()) {
            return cache;
        }

        throw new Exception(failure != null ? failure : AppContext.getString(R.string.string_msg_connect_server_error));
    }

    @Override
    public PosterDataCollection apply(Long id) throws Exception {
        PosterBean posterBean = this.poster;
        if (posterBean == null || posterBean.getId() != id) {
            posterBean = loadPosterInfo(id);
        }
        TemplateCollectionFunction.TemplateCollection templateCollection = null;
        // Collection failures are only logged, and the result then holds the poster alone.
        if (!TextUtils.isEmpty(this.key) && this.collectionId > 0) {
            try {
                templateCollection = new TemplateCollectionFunction(this.collectionId, this.version)
                        .apply(this.key);
            } catch (Exception e) {
                Logger.error("PosterDataCollectionFunction", e.getLocalizedMessage());
            }
        }
        if (templateCollection == null) {
            return new PosterDataCollection(posterBean, null, null)
                    .withParams(this.key, this.collectionId, this.version);
        }

        // The collection's list is passed on as is, so the constructor may append the poster to
        // it.
        return new PosterDataCollection(
                posterBean, templateCollection.getName(), templateCollection.getData())
                .withParams(this.key, this.collectionId, this.version);
    }
}
