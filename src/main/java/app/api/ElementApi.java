package app.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.account.AccountManager;
import app.favorite.sync.FavoriteSync;
import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.xinyu.module.bean.HeartyBean;
import cn.quavatro.xinyu.module.bean.app.PosterContributeBean;
import cn.quavatro.xinyu.module.bean.app.PosterInfoBean;
import cn.quavatro.xinyu.module.bean.netdisk.NetdiskBackupAuthorizeBean;
import cn.quavatro.xinyu.module.bean.netdisk.NetdiskBackupInfoBean;
import cn.quavatro.xinyu.module.bean.poster.PosterDataBean;
import cn.quavatro.xinyu.module.bean.poster.PosterFeedSubjectDataBean;
import cn.quavatro.xinyu.module.bean.user.UserDetailBean;
import io.reactivex.rxjava3.core.Observable;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The app's element service: templates, posters, user works, favourites, the user's account,
 * orders and netdisk backups. Calls are run where the caller is; Observables on subscription.
 */
public interface ElementApi {

    @GET("app/hearty/cards")
    Call<ResultModel<List<HeartyBean>>> getHeartyCards(@Query("date") String date);

    /**
     * The body is the JSON list of posters whose data is asked for.
     */
    @POST("app/poster/data")
    Call<ResultModel<ArrayList<PosterDataBean>>> getPosterData(@Body RequestBody posters);

    /**
     * The body is the JSON list of templates to sync.
     */
    @POST("app/template/data")
    Call<ResultModel<ArrayList<PosterDataBean>>> getTemplateData(@Body RequestBody templates);

    /**
     * A named question about elements, its parameters as one JSON object: "exist" answers how
     * many published elements match.
     */
    @FormUrlEncoded
    @POST("app/element/query/{action}")
    Call<ResultModel<Long>> query(@Path("action") String action, @Field("params") String params);

    @GET("app/contribute/{id}")
    Call<ResultModel<PosterContributeBean>> getContribute(@Path("id") long id);

    /**
     * The current data version of the element of the given type and id.
     */
    @GET("app/{type}/version/{id}")
    Call<ResultModel<Long>> getVersion(@Path("type") String type, @Path("id") long id);

    @GET("app/poster/info/{id}")
    Call<ResultModel<PosterInfoBean>> getPosterInfo(@Path("id") long poster);

    @GET("app/feed/subject/{id}")
    Call<ResultModel<PosterFeedSubjectDataBean>> getFeedSubject(@Path("id") long subjectId);

    /**
     * Creates (id below 1) or updates an element; answers its id.
     */
    @FormUrlEncoded
    @POST("app/element/post/{id}")
    Call<ResultModel<Long>> postElement(@Path("id") long elementId, @FieldMap Map<String, Object> params);

    /**
     * Publishes a template; answers its id.
     */
    @FormUrlEncoded
    @POST("app/template/post")
    Call<ResultModel<Long>> postTemplate(@FieldMap Map<String, Object> params);

    /**
     * Sends the local favourite changes since sync_at and answers the server's folders and
     * templates.
     */
    @POST("app/favorite/sync")
    Call<ResultModel<FavoriteSync.SyncResponse>> syncFavorites(@Body Map<String, Object> params);

    @GET("app/netdisk/authorize")
    Call<ResultModel<NetdiskBackupAuthorizeBean>> getBackupAuthorize();

    @GET("app/netdisk/info")
    Observable<ResultModel<NetdiskBackupInfoBean>> getBackupInfo();

    /**
     * Turns automatic backup on (status 1) or off for the netdisk ndid.
     */
    @FormUrlEncoded
    @POST("app/netdisk/status")
    Observable<ResultModel<Long>> setBackupStatus(@FieldMap Map<String, Object> params);

    /**
     * Changes the fields of one item of the given type, e.g. its status.
     */
    @FormUrlEncoded
    @POST("app/{type}/update")
    Observable<ResultModel<String>> updateData(@Path("type") String type, @FieldMap Map<String, Object> params);

    /**
     * Applies the same JSON object of fields to every id of the comma list.
     */
    @FormUrlEncoded
    @POST("app/{type}/update/batch")
    Observable<ResultModel<String>> update(@Path("type") String type, @Field("ids") String ids, @Field("params") String params);

    @FormUrlEncoded
    @POST("app/{type}/update/batch")
    Observable<ResultModel<String>> batchUpdate(@Path("type") String type, @Field("ids") String ids, @Field("params") String params);

    /**
     * favor is 1 to add the text to the favourites and 0 to remove it.
     */
    @FormUrlEncoded
    @POST("app/wenan/favor")
    Observable<ResultModel<String>> favorWenan(@Field("id") long id, @Field("favor") int favor);

    /**
     * Signs in with a platform's authorization values; the session and rules of the account.
     */
    @FormUrlEncoded
    @POST("app/user/login")
    Observable<ResultModel<AccountManager.LoginData>> login(@FieldMap Map<String, String> params);

    /**
     * uid 0 stands for the signed-in user.
     */
    @GET("app/user/detail")
    Observable<ResultModel<UserDetailBean>> getUserDetail(@Query("uid") long uid);

    /**
     * The fields to change, as one JSON object.
     */
    @FormUrlEncoded
    @POST("app/user/update")
    Observable<ResultModel<String>> updateUserInfo(@Field("params") String params);

    /**
     * Answers the parameters that the payment platform needs for the order.
     */
    @FormUrlEncoded
    @POST("app/pay/order")
    Observable<ResultModel<HashMap<String, String>>> createPayOrder(@Field("type") String payType, @Field("gid") long goodsId, @Field("appkey") String appKey);

    /**
     * The values filled in for the cards of a feed subject, by element.
     */
    @GET("app/feed/subject/{id}/values")
    Observable<ResultModel<HashMap<String, HashMap<String, String>>>> getElementValues(@Path("id") long subjectId);

    /**
     * Submits an element's data to a feed subject for review; answers its id.
     */
    @FormUrlEncoded
    @POST("app/feed/subject/submit")
    Observable<ResultModel<Long>> submitElement(@Field("id") long id, @Field("sid") long subjectId, @Field("eid") long elementId, @Field("data") String data, @Field("status") int status, @Field("draft") int draft);
}
