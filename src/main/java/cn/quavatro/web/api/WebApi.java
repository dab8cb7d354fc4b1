package cn.quavatro.web.api;

import cn.quavatro.base.bean.common.ConfigModel;
import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.web.bean.WebConfigModel;
import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Retrofit service of the web view configuration (scripts to inject, urls to intercept).
 */
public interface WebApi {

    /**
     * The configuration, when newer than version ver.
     */
    @GET("core/web/config")
    Observable<ResultModel<ConfigModel<WebConfigModel>>> getWebConfig(@Query("ver") long ver);
}
