/*
 * Builds an OkHttp JSON request body: strings are sent as given, other objects are serialized with
 * Gson, and null becomes an empty body.
 */
package app.toast;

import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class JsonBodies {

    public static RequestBody toJsonRequestBody(Object data) {
        String payload = null;
        if (data != null) {
            payload = (data instanceof String) ? (String) data : new Gson().toJson(data);
        }

        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        return RequestBody.create(mediaType, payload == null ? "" : payload);
    }
}
