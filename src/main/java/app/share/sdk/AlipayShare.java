package app.share.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.quavatro.social.SocialManager;
import cn.quavatro.social.SocialPlatform;

import app.share.MessageBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * Alipay platform: it pays an order prepared by the server. The Alipay client is not part of this
 * app, so a payment always ends unpaid; there is no login or content sharing.
 */
public class AlipayShare extends SocialPlatform<Map<String, String>> {

    /**
     * Setup for SocialPlatform
     *
     * @param appkey alipay app id
     */
    public static void setup(String appkey) {
        Map<String, String> param = new HashMap<>();
        param.put("appkey", appkey);
        SocialManager.setConfig(AlipayShare.class, param);
    }

    @Override
    public boolean onInit(Context context, Map<String, String> config) {
        return null != config && !TextUtils.isEmpty(config.get("appkey"));
    }

    @Override
    public boolean isLoginSupported() {
        return false;
    }

    @Override
    public boolean isShareSupported(Map<String, String> params) {
        return true;
    }

    @Override
    public void login(Activity activity, SocialManager.Callback callback) {
        if (callback != null) {
            callback.onResult(-1, "暂不支持该方式登录", null);
        }
    }

    @Override
    public void logout(Context context) {
    }

    /**
     * Pays the order in params ("orderInfo" is the signed order string). Without the Alipay client
     * the order stays unpaid.
     */
    @Override
    public void shareWithMap(Activity activity, Map<String, String> params, SocialManager.Callback callback) {
        if (callback == null) {
            return;
        }
        if (params == null || params.isEmpty()) {
            callback.onResult(-1, "参数不完整!", null);
            return;
        }
        callback.onResult(-1, "未发现支付宝客户端!", null);
    }

    @Override
    public MessageBuilder<Map<String, String>> createMapper(String channel) {
        return new MessageBuilder<Map<String, String>>(channel) {
        };
    }

    @Override
    public void doShare(Activity activity, String channel, Map<String, String> result, SocialManager.Callback callback) {
        shareWithMap(activity, result, callback);
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
    }
}
