/*
 * Declares the Retrofit call that posts a JSON body to the producer data fill endpoint.
 */
package app.producer;

import cn.quavatro.core.bean.ResultModel;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface ProducerService {

    /**
     * The response holds a map from string keys to string-to-string maps.
     */
    @Headers({
            "Content-Type: application/json"
    })
    @POST("producer/data/fill")
    Call<ResultModel<HashMap<String, HashMap<String, String>>>> fillProducerData(@Body Map params);
}
