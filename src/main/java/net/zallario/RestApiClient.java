/*
 * Gives BaseApiClient its base URL, using a built-in default when the argument is null or empty,
 * and registers ver=1.0 through addCommonParam.
 */
package net.zallario;


import androidx.annotation.NonNull;
import api.BaseApiClient;

public class RestApiClient extends BaseApiClient {

    public RestApiClient() {
        this("https://common.api.example/api/rest/");
    }

    public RestApiClient(@NonNull String apiBaseUrl) {
        super(apiBaseUrl == null || apiBaseUrl.isEmpty() ? "https://common.api.example/api/rest/" : apiBaseUrl);
        //请求版本控制标志
        addCommonParam("ver", "1.0");
    }
}
