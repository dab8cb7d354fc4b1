package cn.quavatro.xinyu.module.api;

import java.util.ArrayList;

import cn.quavatro.base.bean.banner.BannerItemBean;
import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.xinyu.module.bean.ConfigBean;
import io.reactivex.Observable;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit service of the app's drawing board and home endpoints, relative to the base URL that
 * NetWork builds the Retrofit instance with.
 */
public interface AppApi {

    /**
     * The drawing data (JSON text) of a template.
     */
    @GET("app/drawing/{id}")
    Observable<ResultModel<String>> getDawing(@Path("id") long templateId);

    /**
     * Publishes a drawing (id 0 for a new one) and answers its id; ratio is width / height.
     */
    @FormUrlEncoded
    @POST("app/drawing/upload")
    Call<ResultModel<Long>> uploadDawing(@Field("id") long id, @Field("title") String title, @Field("keys") String keys,
                                         @Field("category") int category, @Field("data") String data, @Field("ratio") float ratio);

    /**
     * The recommended banner items, when newer than version v.
     */
    @GET("app/banner/recommend")
    Observable<ResultModel<ConfigBean<ArrayList<BannerItemBean>>>> getRecommendBanner(@Query("v") long v);
}
