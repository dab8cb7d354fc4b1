/*
 * Retrofit service interface whose methods each map to one HTTP request against the configured
 * base URL. Most return RxJava Observables wrapping a ResultModel or ResultItemsModel, so the
 * request runs when subscribed. getUploadParams instead returns a Retrofit Call that the caller
 * must execute or enqueue. GET methods send their arguments as query parameters, while the POST
 * methods are form-url-encoded and send them as form fields.
 */
package cn.quavatro.base.core.api;

import cn.quavatro.core.bean.ResultItemsModel;
import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.base.core.upload.UploadConfig;
import cn.quavatro.base.module.splash.bean.SplashInfoBean;
import cn.quavatro.base.module.update.bean.UpdateVerBean;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * In both getItemData overloads the path is marked encoded, so a value such as "a/b" is inserted
 * as-is with its slashes rather than percent-escaped. The long value sent as r changes the query
 * string, so two calls with different values produce distinct URLs. operatePosts fills {cmd} from
 * its first argument and sends the post id under the field name id.
 */
public interface CoreApi {

    /**
     * 获取当前app需要的常用参数
     * @return Observable<ResultModel<ConcurrentHashMap<String, String>>>
     */
    @GET("core/params/android")
    Observable<ResultModel<ConcurrentHashMap<String, String>>> getAppParams(@Query("ver") String ver);

    /**
     * 获取app启动界面数据
     * @return Observable<ResultModel<ArrayList<SplashInfoBean>>>
     */
    @GET("core/splash/android")
    Observable<ResultModel<ArrayList<SplashInfoBean>>> getAppSplash();


    /**
     * 获取列表
     * @return Observable<ResultItemsModel>
     */
    @GET("{path}")
    Observable<ResultItemsModel> getItemData(
            @Path(value = "path", encoded = true) String path,
            @Query("page") int page,
            @Query("base") String base,
            @Query("full") boolean full,
            @Query(value = "r") long random);

    /**
     * 获取列表
     * @return Observable<ResultItemsModel>
     */
    @GET("{path}")
    Observable<ResultItemsModel> getItemData(
            @Path(value = "path", encoded = true) String path,
            @Query("page") int page,
            @Query("base") String base,
            @Query("full") boolean full,
            @Query("order") int order,
            @Query("params") String params,
            @Query(value = "r") long random);



    /**
     * 更新检查
     * @param ver
     */
    @GET("core/update/check")
    Observable<ResultModel<UpdateVerBean>> checkVer(@Query("ver") long ver);

    /**
     * 发布意见反馈
     * @param type
     * @param text
     * @param email
     */
    @FormUrlEncoded
    @POST("app/feedback")
    Observable<ResultModel<String>> feedback(@Field("type") int type, @Field("text") String text, @Field("email") String email, @Field("param") String param);

    /**
     * 操作
     * @param type
     * @param info_id
     */
    @FormUrlEncoded
    @POST("app/operate/{cmd}")
    Observable<ResultModel<Boolean>> operatePosts(@Path("cmd") String cmd, @Field("type") String type, @Field("id") long info_id, @Field("param") String param);

    /**
     * 获取上传配置参数
     * @return Call<ResultModel<UploadConfig>>
     */
    @GET("core/upload/params")
    Call<ResultModel<UploadConfig>> getUploadParams(@Query("scene") String scene);

}
