package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * Part of the replacement of the app's servers (see Server): the update checks, common.service.example
 * app/update and api.sample-app.example core/update/check. The newest release of
 * stubs/server/data/update/releases.json above the version code sent is offered; none (code 1) when
 * the app has the newest.
 */
public class UpdateCalls implements Calls {

    @Override
    public Answer answer(Request request) throws IOException {
        String call = request.host() + request.path();
        if (!call.equals("common.service.example/api/rest/app/update") && !call.equals("api.sample-app.example/api/rest/core/update/check")) {
            return null;
        }
        long sent = Request.number(request.query("ver"));
        JsonObject newest = null;
        for (JsonElement release : Data.json("update/releases.json").getAsJsonArray()) {
            long ver = release.getAsJsonObject().get("ver").getAsLong();
            if (ver > sent && (newest == null || ver > newest.get("ver").getAsLong())) {
                newest = release.getAsJsonObject();
            }
        }
        return newest == null ? Answer.error(1, "当前为最新版本") : Answer.result(newest);
    }
}
