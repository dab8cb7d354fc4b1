/* Stand-in for the QQ open SDK (com.tencent.tauth), acting as an installed QQ client (see Tencent): it approves a sign-in with an access token made for that request and answers through the login listener. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import okio.ByteString;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The QQ API of one app id. Its client is a stand-in that counts as installed and approves every
 * sign-in for this phone's QQ account: the open id is made from the app's package and app id, the
 * nickname is QQ用户 and the id's last four characters. As QQ does, the login listener gets
 * {ret, openid, access_token, expires_in}; the access token is made for that request (account,
 * scope and a fresh nonce, Base64 URL-safe), and comes once the app is in front again.
 */
public class Tencent {
    private final String appId;
    private final Context context;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context.getApplicationContext();
    }

    public static Tencent createInstance(String appId, Context context) {
        return appId == null || context == null ? null : new Tencent(appId, context);
    }

    public boolean isQQInstalled(Context context) {
        return true;
    }

    /** Starts the sign-in; 0 when it was handed to the client. */
    public int login(Activity activity, String scope, IUiListener listener) {
        String openId = ByteString.encodeUtf8(context.getPackageName() + "|" + appId).sha256().hex().substring(0, 32).toUpperCase();
        String nickname = "QQ用户" + openId.substring(openId.length() - 4);
        String text = openId + "\n" + nickname + "\n" + scope + "\n" + UUID.randomUUID();
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("openid", openId);
            response.put("access_token", Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
            response.put("expires_in", 7776000);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(response));
        return 0;
    }

    public void logout(Context context) {
    }
}
