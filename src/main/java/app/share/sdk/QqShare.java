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

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * QQ platform for login and sharing to a chat ("") or to Qzone ("qzone"). The QQ client is not
 * part of this app, so login and share end with a failure before anything is sent.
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
        if (callback != null) {
            callback.onResult(-1, NO_CLIENT, null);
        }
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
