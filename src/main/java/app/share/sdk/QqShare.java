package app.share.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.quavatro.social.SocialManager;
import cn.quavatro.social.SocialPlatform;

import app.content.BaseContent;
import app.content.ImagesContent;
import app.content.LinkContent;
import app.content.TextContent;
import app.image.ImageFileUtils;
import app.share.MessageBuilder;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * QQ platform for login and sharing to a chat ("") or to Qzone ("qzone"). Login goes through the QQ
 * SDK (Tencent) and hands on its open id and access token; the share SDK is not part of this app, so
 * a share ends with a failure before anything is sent.
 */
public class QqShare extends SocialPlatform<Bundle> {
    public static final String NO_CLIENT = "未发现QQ客户端!";

    /**
     * Setup for SocialPlatform
     *
     * @param appkey qq app id
     */
    public static void setup(String appkey) {
        Map<String, String> param = new HashMap<>();
        param.put("appkey", appkey);
        SocialManager.setConfig(QqShare.class, param);
    }

    @Override
    public boolean onInit(Context context, Map<String, String> config) {
        return null != config && !TextUtils.isEmpty(config.get("appkey"));
    }

    @Override
    public boolean isShareSupported(Map<String, String> params) {
        return true;
    }

    @Override
    public void login(Activity activity, SocialManager.Callback callback) {
        Tencent tencent = Tencent.createInstance(getParam("appkey"), activity);
        if (tencent == null) {
            if (callback != null) {
                callback.onResult(-1, "初始化失败!", null);
            }
            return;
        } else if (!tencent.isQQInstalled(activity)) {
            if (callback != null) {
                callback.onResult(-1, NO_CLIENT, null);
            }
            return;
        }
        tencent.login(activity, "all", new IUiListener() {
            @Override
            public void onComplete(Object response) {
                JSONObject json = response instanceof JSONObject ? (JSONObject) response : new JSONObject();
                if (callback == null) {
                    return;
                } else if (json.optInt("ret", -1) != 0 || TextUtils.isEmpty(json.optString("openid"))) {
                    callback.onResult(-1, "授权失败:" + json.optString("msg"), null);
                    return;
                }
                // The open id and the access token are passed on under type "qq".
                Map<String, String> data = new HashMap<>();
                data.put("type", "qq");
                data.put("openid", json.optString("openid"));
                data.put("access_token", json.optString("access_token"));
                callback.onResult(2, "", data);
            }

            @Override
            public void onError(UiError error) {
                if (callback != null) {
                    callback.onResult(-1, "授权失败:" + error.errorMessage, null);
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onResult(-1, "用户取消了授权", null);
                }
            }
        });
    }

    @Override
    public void logout(Context context) {
    }

    @Override
    public void shareWithMap(Activity activity, Map<String, String> params, SocialManager.Callback callback) {
        //map based requests are not supported.
    }

    @Override
    public void shareAsync(Activity activity, String channel, BaseContent content, SocialManager.Callback callback) {
        // Without the QQ client nothing can be shared, so the content is not even converted.
        if (callback != null) {
            callback.onResult(-1, NO_CLIENT, null);
        }
    }

    @Override
    public MessageBuilder<Bundle> createMapper(String channel) {
        return new QqMessageBuilder(channel);
    }

    @Override
    public void doShare(Activity activity, String channel, Bundle result, SocialManager.Callback callback) {
        if (callback != null) {
            callback.onResult(-1, NO_CLIENT, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
    }

    /**
     * Builds the QQ share parameters: a text, a local image, or a link with title, summary and
     * image.
     */
    public static class QqMessageBuilder extends MessageBuilder<Bundle> {
        public QqMessageBuilder(String channel) {
            super(channel);
        }

        @Override
        public Bundle buildText(TextContent data) {
            Bundle bundle = new Bundle();
            bundle.putString("summary", data.getText());
            return bundle;
        }

        @Override
        public Bundle buildImage(ImagesContent data) {
            File image = ImageFileUtils.getCachedFile(data.getImage(), 8 * 1024 * 1024);
            if (image == null) {
                return null;
            }
            Bundle bundle = new Bundle();
            bundle.putString("imageLocalUrl", image.getAbsolutePath());
            return bundle;
        }

        @Override
        public Bundle buildWebpage(LinkContent data) {
            Bundle bundle = new Bundle();
            bundle.putString("title", data.getTitle());
            bundle.putString("summary", data.getDescription());
            bundle.putString("targetUrl", data.getUrl());
            String image = data.getImagePath();
            bundle.putString("imageUrl", TextUtils.isEmpty(image) ? data.getImageUri() : image);
            return bundle;
        }
    }
}
