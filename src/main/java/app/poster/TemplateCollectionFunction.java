/*
 * Loads a template collection by type and template id. apply fills a missing version from a
 * version pointer in the page cache and looks the collection up under a key built from type, id
 * and version. On a miss it fetches the collection over HTTP and parses the JSON with Gson. A
 * valid fetched collection is cached under the requested key and, when the server's update time
 * differs, also under a key for that time, with that time stored as the new version pointer; the
 * result may be shuffled in place before it is returned.
 */
package app.poster;

import io.reactivex.rxjava3.functions.Function;
import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.app.PosterBean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.InterruptedIOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import app.resources.AppContext;
import app.api.ApiClient;
import app.storage.CacheHelper;
import okhttp3.Request;
import okhttp3.Response;


public class TemplateCollectionFunction implements Function<String, TemplateCollectionFunction.TemplateCollection> {

    public final long templateId;
    /**
     * Not final because apply may replace a version below 1 with the cached pointer.
     */
    public long version;
    public boolean shuffle;


    public TemplateCollectionFunction(long id, long version) {
        this.templateId = id;
        this.version = version;
    }


    @Override
    public TemplateCollection apply(String type) throws Exception {
        // Ids below 1 are rejected before any lookup.
        if (this.templateId < 1) {
            throw new Exception(AppContext.getString(R.string.string_msg_invalid_data));
        }
        if (this.version < 1) {
            // With no pointer the default of 0 stays; read or cast failures are ignored and leave
            // the version unchanged.
            try {
                this.version = ((Number) CacheHelper.getOrDefault(App.getInstance2().getPageCache(),
                        "template:collection:version:" + type + ":" + this.templateId, 0))
                        .longValue();
            } catch (Exception ignored) {
            }
        }
        // For type poster, id 12 and version 42, the key is template:collection:poster:12:42.
        String key = "template:collection:" + type + ":" + this.templateId + ":" + this.version;
        TemplateCollection collection = null;
        try {
            collection = (TemplateCollection) App.getInstance2().getPageCache().get(key);
        } catch (Exception ignored) {
        }
        try {
            if (collection == null) {
                // try-with-resources closes the response, and only successful replies are parsed.
                try (Response response = ApiClient.getInstance().getHttpClient()
                        .newCall(new Request.Builder()
                                .url("https://content.example/api/rest/app/template_collection/" + type
                                        + "?id=" + this.templateId + "&v=" + this.version)
                                .build())
                        .execute()) {
                    if (response != null && response.isSuccessful()) {
                        collection = new Gson().fromJson(response.body().string(), TemplateCollection.class);
                    }
                }
                if (collection != null && collection.isValid()) {
                    // Worked case: with a requested version of 0 and a server u of 42, the
                    // collection is stored under the :0 key and the :42 key, and the pointer
                    // becomes 42. A later call with version 0 then reads 42 from the pointer and
                    // finds the :42 entry.
                    if (this.version != TemplateCollection.updateAtOf(collection)) {
                        App.getInstance2().getPageCache().put(key, collection, 86400L);
                        App.getInstance2().getPageCache().put("template:collection:" + type + ":" + this.templateId + ":" + TemplateCollection.updateAtOf(collection), collection, 0L);
                        App.getInstance2().getPageCache().put("template:collection:version:" + type + ":" + this.templateId, TemplateCollection.updateAtOf(collection), 0L);
                    } else {
                        // When the versions match, only the requested key is written, with a
                        // lifetime argument of 0.
                        App.getInstance2().getPageCache().put(key, collection, 0L);
                    }
                }
            }
        } catch (InterruptedIOException e) {
            // InterruptedIOException, including socket timeouts, is rethrown. Any other failure
            // leaves the collection null and ends in the not-found exception.
            throw e;
        } catch (Exception ignored) {
        }
        if (collection != null && TemplateCollection.idOf(collection) >= 1) {
            if (this.shuffle) {
                // Shuffling reorders the collection's own list in place.
                Collections.shuffle(TemplateCollection.dataOf(collection));
            }
            return collection;
        }
        throw new Exception(AppContext.getString(R.string.string_msg_content_not_found));
    }

    public TemplateCollectionFunction withShuffle(boolean shuffle) {
        this.shuffle = shuffle;
        return this;
    }

    /**
     * Serializable because it is stored in the page cache; Gson maps the short JSON keys n, d, id
     * and u onto these fields.
     */
    public static class TemplateCollection implements Serializable {
        private static final long serialVersionUID = 4983285544345969347L;
        @SerializedName("n")
        private String name;
        @SerializedName("d")
        private ArrayList<PosterBean> data;

        @SerializedName("id")
        private long id;
        @SerializedName("u")
        private long update_at;

        /**
         * Static accessors read the private fields; dataOf returns a raw ArrayList.
         */
        public static ArrayList dataOf(TemplateCollection templateCollection) {
            return templateCollection.data;
        }

        public static long idOf(TemplateCollection templateCollection) {
            return templateCollection.id;
        }

        public static long updateAtOf(TemplateCollection templateCollection) {
            return templateCollection.update_at;
        }

        public ArrayList<PosterBean> getData() {
            return this.data;
        }

        public long getId() {
            return this.id;
        }

        public String getName() {
            return this.name;
        }

        public long getUpdate_at() {
            return this.update_at;
        }

        /**
         * Valid means a non-null, non-empty poster list.
         */
        public boolean isValid() {
            return this.data != null && this.data.size() > 0;
        }

        public void setData(ArrayList<PosterBean> posters) {
            this.data = posters;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setUpdate_at(long time) {
            this.update_at = time;
        }
    }
}
