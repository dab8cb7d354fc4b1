// Stand-in for Huawei AppGallery Connect's com.huawei.agconnect.config.AGConnectServicesConfig: reads the app's
// agconnect-services.json from its assets and looks values up by path ("client/app_id"). An app without the file
// gets null for every path.
package com.huawei.agconnect.config;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AGConnectServicesConfig {

    private final JSONObject root;

    private AGConnectServicesConfig(JSONObject root) {
        this.root = root;
    }

    public static AGConnectServicesConfig fromContext(Context context) {
        JSONObject root = null;
        try (InputStream in = context.getAssets().open("agconnect-services.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            root = new JSONObject(out.toString("UTF-8"));
        } catch (Exception ignored) {
            // no configuration file
        }
        return new AGConnectServicesConfig(root);
    }

    /**
     * The value at a slash-separated path, or null when the path leads nowhere.
     */
    public String getString(String path) {
        Object node = root;
        for (String key : path.split("/")) {
            if (!(node instanceof JSONObject)) {
                return null;
            }
            node = ((JSONObject) node).opt(key);
        }
        return node == null || node instanceof JSONObject ? null : String.valueOf(node);
    }
}
