package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the replacement of the app's servers (see Server): the calls of the app's start and its
 * home tab. api.sample-app.example: core params, splash, web config and the recommended banner,
 * each newer than the version the app sends or else without its content; config.example and
 * content.example: the configs by key (stubs/server/data/config/{key}.json).
 */
public class StartCalls implements Calls {

    @Override
    public Answer answer(Request request) throws IOException {
        String host = request.host();
        String path = request.path();
        if ("api.sample-app.example".equals(host)) {
            switch (path) {
                case "/api/rest/core/params/android":
                    return params(request.query("ver"));
                case "/api/rest/core/splash/android":
                    return Answer.result(Data.json("start/splash.json"));
                case "/api/rest/core/web/config":
                    return newer(Data.json("start/web_config.json").getAsJsonObject(), "ver", request.query("ver"));
                case "/api/rest/app/banner/recommend":
                    return newer(Data.json("start/banner.json").getAsJsonObject(), "v", request.query("v"));
                default:
                    return null;
            }
        }
        if (("config.example".equals(host) || "content.example".equals(host)) && path.matches("/api/rest/\\w+")) {
            String key = path.substring("/api/rest/".length());
            if (Data.path("config/" + key + ".json").toFile().isFile()) {
                return Answer.result(Data.json("config/" + key + ".json"));
            }
        }
        return null;
    }

    /** All params when they changed after the update time the app sent, else none. */
    private static Answer params(String ver) throws IOException {
        JsonObject params = Data.json("start/params.json").getAsJsonObject();
        long updated = params.get("param_last_update_key").getAsLong();
        return Answer.result(Request.number(ver) < updated ? params : new JsonObject());
    }

    /** The whole config when its version is above the one sent, else its version alone. */
    private static Answer newer(JsonObject config, String versionKey, String sent) {
        JsonElement version = config.get(versionKey);
        if (Request.number(sent) < version.getAsLong()) {
            return Answer.result(config);
        }
        Map<String, Object> same = new LinkedHashMap<>();
        same.put(versionKey, version);
        return Answer.result(same);
    }
}
