/*
 * Checks text and images with the QQ security endpoints, using the token and appid supplied in the
 * params. A check reports the content as passing, returning true, unless a successful response
 * body contains the string "87014". Empty text, an image that could not be compressed, HTTP errors
 * and IOExceptions all count as passing.
 */
package app.seccheck;

import log.Logger;

import android.net.Uri;
import android.text.TextUtils;

import app.contentcheck.ContentChecker;
import app.api.ApiClient;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class QqContentChecker extends ContentChecker {
    public QqContentChecker(Map<String, String> params) throws Exception {
        super(params);
    }

    /**
     * Rejects a null map, or one whose token or appid is missing or empty.
     */
    @Override
    public void validateParams(Map<String, String> params) throws Exception {
        if (null == params || !params.containsKey("token") || TextUtils.isEmpty(params.get("token")) || !params.containsKey("appid") ||
            TextUtils.isEmpty(params.get("appid"))) {
            throw new Exception("缺少必要参数!");
        }
    }

    @Override
    public boolean checkText(String text) {
        // 返回值：true 内容不包含违规词，false 内容包含违规词

        if (TextUtils.isEmpty(text)) {
            return true;
        }

        // The token goes both into the JSON body as access_token and into the URL query string.
        JSONObject json = new JSONObject();
        try {
            json.put("access_token", getParam("token"));
            json.put("appid", getParam("appid"));
            json.put("content", text);
        } catch (Exception ignore) {
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), String.valueOf(json));
        Request request = new Request.Builder().url("https://api.q.qq.com/api/json/security/MsgSecCheck?access_token=" + getParam("token")).post(
            requestBody).build();
        OkHttpClient client = ApiClient.getInstance().getClient();
        // Starts at true, so a thrown IOException leaves the text counted as passing.
        boolean hasSafe = true;
        try {
            Response response = client.newCall(request).execute();
            if (null != response && response.isSuccessful()) {
                String result = response.body().string();
                Logger.debug("MsgSecCheck", result);
                if (!TextUtils.isEmpty(result) && result.contains("87014")) {
                    hasSafe = false;
                } else {
                    hasSafe = true;
                }
            } else {
                hasSafe = true;
                if (null != response) {
                    // Closes unsuccessful responses to release the connection; on success, reading
                    // the body with string() consumes and closes it.
                    response.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return hasSafe;
    }

    @Override
    public boolean checkImage(Uri uri) {
        // The image is first compressed through the base class with the arguments 600, 1000 and
        // 1,048,576; a null file skips the request and returns true.
        File file = compressImage(uri, 600, 1000, 1024 * 1024);
        if (null == file) {
            return true;
        }

        boolean safe = true;
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("access_token", getParam("token"));
        builder.addFormDataPart("appid", getParam("appid"));
        // The file is sent as the "media" form part with no declared media type.
        RequestBody body = RequestBody.create(null, file);
        builder.addFormDataPart("media", file.getName(), body);

        Request request = new Request.Builder().url("https://api.q.qq.com/api/json/security/ImgSecCheck?access_token=" + getParam("token")).post(
            builder.build()).build();
        OkHttpClient client = ApiClient.getInstance().getClient();
        try {
            Response response = client.newCall(request).execute();
            if (null != response && response.isSuccessful()) {
                String result = response.body().string();
                Logger.debug("MsgSecCheck", result);
                if (!TextUtils.isEmpty(result) && result.contains("87014")) {
                    safe = false;
                } else {
                    safe = true;
                }
            } else {
                safe = true;
                if (null != response) {
                    response.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The compressed file is deleted once the request has finished or failed with an
        // IOException.
        if (file.exists()) {
            file.delete();
        }
        return safe;
    }

}
