/*
 * Checks that COSUploadClient hands the request engine a MIME type, and not the md5 it is given,
 * on both upload paths. A stub RequestEngine records the mimeType of every execute and enqueue
 * call. It answers execute with a 204 response and never calls back from enqueue.
 */
package cn.quavatro.base.core.upload.client.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.quavatro.base.core.upload.bean.HttpResponse;
import cn.quavatro.base.core.upload.engine.RequestEngine;

@RunWith(RobolectricTestRunner.class)
public class COSUploadClientTest {

    /** Both the waiting and the queued upload give the request engine a MIME type for the file, not its md5. */
    @Test
    public void uploadsCarryAMimeTypeNotTheMd5() throws Exception {
        List<String> types = new ArrayList<>();
        RequestEngine engine = new RequestEngine() {
            @Override
            public HttpResponse execute(String url, String filePath, String shareName, String mimeType, Map<String, String> headers, Map<String, String> params) {
                types.add(mimeType);
                return new HttpResponse(204, "");
            }

            @Override
            public void enqueue(String url, String filePath, String shareName, String mimeType, Map<String, String> headers, Map<String, String> params, Callback callback) {
                types.add(mimeType);
            }
        };
        Map<String, String> params = new HashMap<>();
        // The url and host get a test address, and every other policy field is filled with its own
        // key name, which is enough for the client to build a request.
        for (String key : new String[]{"url", "host", "policy", "q-key-time", "q-ak", "q-signature"}) {
            params.put(key, key.equals("url") || key.equals("host") ? "https://cos.example/" : key);
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
        // The file needs to exist on disk, so three bytes are written to the app's cache folder.
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        String md5 = "5289df737df57326fcdd22597afb1fac";
        COSUploadClient client = new COSUploadClient(engine, params);

        client.upload(file, "cover/a.png", md5);
        // The four-argument call with a null callback is the second path, which makes one recorded
        // type per path.
        client.upload(file, "cover/a.png", md5, null);

        assertEquals(2, types.size());
        for (String type : types) {
            assertNotEquals(md5, type);
            // The value is passed as the failure message, and a type/subtype form must contain a
            // slash.
            assertTrue(type, type.contains("/"));
        }
    }
}
