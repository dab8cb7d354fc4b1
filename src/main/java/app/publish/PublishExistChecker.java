/*
 * Works as an RxJava mapping step that passes a design id through unchanged unless the same
 * content was already published. For the template and element types it reads the design's MD5 from
 * PosterDatabase, checks a local cache key and then a remote exist query, and throws with a
 * localized message on a match, which ends the stream with an error. Any other type skips the
 * check.
 */
package app.publish;

import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.annotations.NonNull;
import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.xinyu.R;

import app.config2.PosterDatabase;

import app.api.ApiClient;

import app.resources.AppContext;

import app.api.ElementApi;

import app.storage.CacheManager;



import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Response;

public class PublishExistChecker implements Function<Long, Long> {

    public final String publishType;

    public PublishExistChecker(String publishType) {
        this.publishType = publishType;
    }


    @Override
    public Long apply(@NonNull Long id) throws Exception {
        if ("template".equals(publishType) || "element".equals(publishType)) {
            String md5 = PosterDatabase.getInstance().getMd5(id, true);
            // A null or empty MD5 skips the check, so the id passes through.
            if (md5 != null && !md5.isEmpty()) {
                if (checkExisting(md5)) {
                    throw new Exception(AppContext.getString(R.string.string_design_publish_exist_check_msg));
                }
            }
        }
        return id;
    }

    public final boolean checkExisting(String md5) {
        // Key form "publish_<type>_<md5>", e.g. "publish_template_<md5>"; a cache hit answers true
        // without a network call.
        String cacheKey = "publish_" + publishType + "_" + md5;
        boolean has = CacheManager.getInstance().contains(cacheKey);
        if (has) {
            return true;
        }
        Map<String, Object> param = new HashMap<>();
        param.put("type", publishType);
        param.put("md5", md5);
        try {
            // execute is a synchronous Retrofit call, so it blocks whichever thread runs apply.
            Response<ResultModel<Long>> exist = ApiClient.get(ElementApi.class)
                    .query("exist", new JSONObject(param).toString())
                    .execute();
            ResultModel<Long> body = null;
            if (exist != null && exist.isSuccessful()) {
                body = exist.body();
            }
            // Counts as existing only with an HTTP success, code 0 and data above 0; a null data
            // value throws on unboxing and ends in the catch.
            return body != null && body.getCode() == 0 && body.getData() > 0;
        } catch (Exception e) {

        }
        // Any network or parsing failure is treated as not existing, so the id passes through.
        return false;
    }


}
