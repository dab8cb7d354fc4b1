package server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the replacement of the app's servers (see Server): a plain stand-in for the vision service
 * on common.api.example, which is not rebuilt. Its temporary upload address
 * (vision/common/customer_oss_temp) is a new path on this host that carries the storage host's
 * name the app looks for (oss-cn-shanghai.aliyuncs.com); a file put there is kept for the run.
 * Segmentation (vision/prinolia/segment_*) of an image finds nothing: count 0 and no result url.
 */
public class VisionCalls implements Calls {

    private static final String BASE = "/api/rest/vision/";
    private static final String UPLOAD = "/oss-cn-shanghai.aliyuncs.com/upload/";

    @Override
    public Answer answer(Request request) throws IOException {
        if (!"common.api.example".equals(request.host())) {
            return null;
        }
        String path = request.path();
        if (path.startsWith(UPLOAD) && "PUT".equals(request.method())) {
            Path folder = Files.createDirectories(Data.store().resolve("vision"));
            Files.write(folder.resolve(path.substring(UPLOAD.length()).replaceAll("[^\\w.-]", "_")), request.body());
            return Answer.bytes(new byte[0], "text/plain");
        } else if ((BASE + "common/customer_oss_temp").equals(path)) {
            Map<String, Object> temp = new LinkedHashMap<>();
            temp.put("url", "https://common.api.example" + UPLOAD + UUID.randomUUID() + ".jpg");
            temp.put("method", "PUT");
            temp.put("headers", Map.of("Content-Type", "image/jpeg"));
            return Answer.result(temp);
        } else if (path.startsWith(BASE + "prinolia/segment_") && "POST".equals(request.method())) {
            if (request.form("image") == null) {
                return Answer.error(-1, "缺少图片");
            }
            Map<String, Object> found = new LinkedHashMap<>();
            found.put("count", 0);
            found.put("faces", new ArrayList<>());
            return Answer.result(found);
        }
        return null;
    }
}
