package api;

import java.util.ArrayList;

import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.core.bean.view.DataViewBean;
import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import update.model.UpdateData;

/**
 * The app service: version updates, data views, push registration and account binding.
 */
public interface UpdateApi {

    /**
     * The newest version above the given version code, if any.
     */
    @GET("app/update")
    Observable<ResultModel<UpdateData>> getUpdate(@Query("ver") int versionCode);

    @GET("app/dataview/{id}")
    Observable<ResultModel<DataViewBean>> getDataView(@Path("id") String id);

    @GET("app/dataviews/{id}")
    Observable<ResultModel<ArrayList<DataViewBean>>> getDataViews(@Path("id") String id);

    @FormUrlEncoded
    @POST("app/push/register")
    Observable<ResultModel<String>> registerPush(@Field("type") int type, @Field("pid") String pushId, @Field("ex") String ex);

    @FormUrlEncoded
    @POST("app/push/unregister")
    Observable<ResultModel<String>> unregisterPush(@Field("type") int type, @Field("uid") long userId);

    /**
     * The receipt of a push message.
     */
    @FormUrlEncoded
    @POST("app/push/report")
    Observable<ResultModel<String>> report(@Field("report") String report);

    @FormUrlEncoded
    @POST("app/push/tag")
    Observable<ResultModel<String>> sendTag(@Field("action") String action, @Field("platform") String platform, @Field("rid") String registrationId, @Field("tag") String tag, @Field("ex") String ex);

    /**
     * The cancellation request, as one JSON object.
     */
    @FormUrlEncoded
    @POST("app/user/cancel")
    Observable<ResultModel<String>> cancelAccount(@Field("params") String params);

    /**
     * Binds a social account to the signed-in user; the platform's answer as one JSON object.
     */
    @FormUrlEncoded
    @POST("app/user/bind")
    Observable<ResultModel<String>> bindAuthorization(@Field("params") String params);
}
