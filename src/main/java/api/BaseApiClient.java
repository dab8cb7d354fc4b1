package api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import app.api.ApiClient;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Plain JSON requests against one API base with the app's shared HTTP client. Common parameters
 * (a version mark, for one) go into the query of every request.
 */
public class BaseApiClient {

    public final String apiBaseUrl;
    public final Map<String, String> commonParams = new HashMap<>();

    public BaseApiClient(String apiBaseUrl) {
        this.apiBaseUrl = apiBaseUrl.endsWith("/") ? apiBaseUrl : apiBaseUrl + "/";
    }

    public void addCommonParam(String key, String value) {
        commonParams.put(key, value);
    }

    /**
     * Sends method to path below the base (body null for GET), with the common and the given query
     * parameters, and reads the JSON answer as type. null when the request fails, the status is
     * not 2xx or the answer can't be read.
     */
    public <T> T request(String method, String path, RequestBody body, Map<String, String> params, TypeToken<T> type) {
        HttpUrl url = HttpUrl.parse(apiBaseUrl + path);
        if (url == null) {
            return null;
        }
        HttpUrl.Builder builder = url.newBuilder();
        for (Map.Entry<String, String> entry : commonParams.entrySet()) {
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        Request request = new Request.Builder().url(builder.build()).method(method, body).build();
        try (Response response = ApiClient.getInstance().getClient().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            return new Gson().fromJson(response.body().string(), type.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A form body of text fields.
     */
    public static class FormBuilder {
        public final FormBody.Builder builder = new FormBody.Builder();

        public FormBuilder add(String name, String value) {
            if (name != null && value != null) {
                builder.add(name, value);
            }
            return this;
        }

        public RequestBody build() {
            return builder.build();
        }
    }
}
