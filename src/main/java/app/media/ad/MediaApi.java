/*
 * Retrofit endpoints of the media server, each returning an RxJava Observable: feed and splash
 * lists queried by app id, slot id and item count, plus a form-encoded POST that reports one
 * action on one item.
 */
package app.media.ad;

import io.reactivex.rxjava3.core.Observable;
import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.core.component.media.ed.bean.NativeMediaBean;
import cn.quavatro.core.component.media.ed.bean.SplashMediaBean;

import java.util.ArrayList;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;


public interface MediaApi {
    @GET("app/media/feeds")
    Observable<ResultModel<ArrayList<NativeMediaBean>>> fetchFeeds(
            @Query("appid") String appid,
            @Query("id") String slot,
            @Query("size") int size
    );

    @GET("app/media/splash")
    Observable<ResultModel<ArrayList<SplashMediaBean>>> fetchSplash(
            @Query("appid") String appid,
            @Query("id") String slot,
            @Query("size") int size
    );

    /**
     * The provider sends "click" or "exposure" as the action; the slot goes out as field cid and
     * the item id as id.
     */
    @FormUrlEncoded
    @POST("app/media/report")
    Observable<ResultModel<String>> reportEvent(
            @Field("appid") String appId,
            @Field("cid") String slot,
            @Field("id") long id,
            @Field("action") String action
    );
}
