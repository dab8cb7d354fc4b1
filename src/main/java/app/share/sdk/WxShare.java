/*
 * Handles WeChat sharing, login and payment through one IWXAPI client and one pending Callback.
 * createApi builds and registers the client once, lazily, with the appkey stored by setup; reset
 * unregisters and detaches it. shareAsync, shareWithMap (a payment request) and login check for
 * the client and the installed app, store the caller's callback in listener, and send a request.
 * onResp receives WeChat's response, picks a result by response type, reports it, and clears
 * listener. Only one request can be pending at a time, because a later request overwrites
 * listener.
 */
package app.share.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.quavatro.social.SocialManager;
import cn.quavatro.social.SocialManager.Callback;
import cn.quavatro.social.SocialPlatform;

import app.share.MessageBuilder;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.content.BaseContent;

import java.util.HashMap;
import java.util.Map;

public class WxShare extends SocialPlatform<WXMediaMessage> implements IWXAPIEventHandler {
    /**
     * Setup for SocialPlatform
     *
     * @param appkey weixin appid
     */
    public static void setup(String appkey) {
        Map<String, String> param = new HashMap<>();
        param.put("appkey", appkey);
        SocialManager.setConfig(WxShare.class, param);
    }


    /**
     * Created once by createApi and kept until reset.
     */
    public IWXAPI api;
    /**
     * Callback of the single pending request. It is set just before sendReq and cleared after
     * onResp or a failed send.
     */
    public Callback listener;

    @Override
    public boolean onInit(Context context, Map<String, String> config) {
        // Only checks that an appkey is present. The client is created later, on first use.
        return (null != config && !TextUtils.isEmpty(config.get("appkey")));
    }

    @Override
    public MessageBuilder createMapper(String channel) {
        return new WxMessageBuilder(channel);
    }

    @Override
    public boolean isShareSupported(Map<String, String> params) {
        // Every parameter map is accepted.
        return true;
    }

    @Override
    public void shareAsync(Activity activity, String channel, BaseContent message, Callback callback) {
        // The client and the installed app are checked before the base class handles the share.
        // Either failure reports -1 and stops.
        IWXAPI api = createApi(activity);
        if (null == api) {
            if (callback != null) {
                callback.onResult(-1, "初始化失败!", null);
            }
            return;
        } else if(!api.isWXAppInstalled()) {
            if (callback != null) {
                callback.onResult(-1, "未发现微信客户端!", null);
            }
            return;
        }
        super.shareAsync(activity, channel, message, callback);
    }



    @Override
    public void doShare(Activity activity, String channel, WXMediaMessage data, Callback callback) {
        // Uses the field rather than createApi and relies on shareAsync having created the client.
        // A null client is reported with the same message as failed conversion.
        IWXAPI api = this.api;
        //convert data failed
        if (null == api || null == data) {
            if (callback != null) {
                callback.onResult(-1, "转换分享内容失败!", null);
            }
            return;
        }
        int scene = 0;
        // The channel maps to a scene: "timeline" gives 1, "favorite" gives 2, and anything else,
        // including null, gives 0. Calling equals on the literal keeps a null channel safe.
        if ("timeline".equals(channel)) {
            scene = 1;
        } else if ("favorite".equals(channel)) {
            scene = 2;
        }
        //bind callback
        listener = callback;
        //create request
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is left empty. onResp tells responses apart by type and uses the single
        // listener field.
        req.transaction = "";
        req.message = data;
        req.scene = scene;
        //share 请求分享
        api.sendReq(req);
    }

    @Override
    public void shareWithMap(Activity token, Map<String, String> message, Callback callback) {
        // Payment data comes from the map keys partnerId, prepayId, nonceStr, timeStamp and sign.
        // appId comes from config, and packageValue is fixed.
        final PayReq req = new PayReq();
        req.appId = getParam("appkey");
        req.partnerId = message.get("partnerId");
        req.prepayId = message.get("prepayId");
        req.nonceStr = message.get("nonceStr");
        req.timeStamp = message.get("timeStamp");
        req.packageValue = "Sign=WXPay";
        req.sign = message.get("sign");
        // Any empty required field fails the request before the client is created or touched.
        if (TextUtils.isEmpty(req.appId) || TextUtils.isEmpty(req.partnerId) || TextUtils.isEmpty(req.prepayId) || TextUtils.isEmpty(req.nonceStr) || TextUtils.isEmpty(req.timeStamp) || TextUtils.isEmpty(req.sign)) {
            if (callback != null) {
                callback.onResult(-1, "参数不完整!", null);
            }
            return;
        }
        IWXAPI api = createApi(token);
        if (null == api) {
            if (callback != null) {
                callback.onResult(-1, "初始化失败!", null);
            }
            return;
        } else if(!api.isWXAppInstalled()) {
            if (callback != null) {
                callback.onResult(-1, "未发现微信客户端!", null);
            }
            return;
        }
        // listener is replaced only after every check passes, so a rejected request leaves an
        // earlier pending callback in place.
        listener = callback;
        api.sendReq(req);
    }

    @Override
    public void login(Activity activity, Callback callback) {
        IWXAPI api = createApi(activity);
        if (null == api) {
            if (callback != null) {
                callback.onResult(-1, "初始化失败!", null);
            }
            return;
        } else if(!api.isWXAppInstalled()) {
            if (callback != null) {
                callback.onResult(-1, "未发现微信客户端!", null);
            }
            return;
        }
        final SendAuth.Req req = new SendAuth.Req();
        // Asks for the user-info scope. The app's package name is sent as the state value.
        req.scope = "snsapi_userinfo";
        req.state = activity.getPackageName();
        listener = callback;
        //发起授权请求
        if (!api.sendReq(req) && callback != null) {
            callback.onResult(-1, "调用微信客户端失败!", null);
            listener =null;
        }
    }

    /**
     * Nothing is stored locally, so logout has nothing to clear. Results come through onResp, not
     * through activity results.
     */
    @Override
    public void logout(Context context) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void reset() {
        super.reset();
        // The client is unregistered, detached and nulled so that the next createApi builds a new
        // one.
        if (null != api) {
            api.unregisterApp();
            api.detach();
            api = null;
        }
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // With no pending listener the response is ignored.
        if (null == listener) {
            return;
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && resp instanceof SendAuth.Resp) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    listener.onResult(-1, "用户取消了授权", null);
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    listener.onResult(-1, "用户拒绝了授权", null);
                    break;
                // A successful login returns only the type "weixin" and the authorization code
                // from the response.
                case BaseResp.ErrCode.ERR_OK:
                    Map<String, String> data = new HashMap<String, String>();
                    data.put("type", "weixin");
                    data.put("code", ((SendAuth.Resp) resp).code);
                    listener.onResult(2, "", data);
                    break;
                default:
                    listener.onResult(-1, "授权失败:" + resp.errStr, null);
                    break;
            }
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX && resp instanceof SendMessageToWX.Resp) {
            // Share outcomes report 2 on success, or -1 with the cancel message or the SDK's error
            // string.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    listener.onResult(-1, "用户取消了分享", null);
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    listener.onResult(2, "", null);
                    break;
                default:
                    listener.onResult(-1, "分享失败:" + resp.errStr, null);
                    break;
            }
        } else  if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX && resp instanceof SendMessageToWX.Resp) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    listener.onResult(-1, "用户取消了分享", null);
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    listener.onResult(2, "", null);
                    break;
                default:
                    listener.onResult(-1, "分享失败:" + resp.errStr, null);
                    break;
            }
        } else if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && resp instanceof PayResp) {
            // A payment failure other than cancel passes the SDK's error string through unchanged.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    listener.onResult(-1, "用户取消了支付", null);
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    listener.onResult(2, "", null);
                    break;
                default:
                    listener.onResult(-1, resp.errStr, null);
                    break;
            }
        }
        // The listener is cleared for every response that reaches here, including types that match
        // no branch, so such a response drops the pending callback without calling it.
        listener = null;
    }

    public Callback getListener() {
        return listener;
    }

    /**
     * 初始化api.
     * @return api
     */
    public IWXAPI createApi(Context context) {
        // The client is built only when it is missing and a context is given. A null context
        // returns the current value, which may be null, and callers check for that.
        if (null == api && null!= context) {
            String appId = getParam("appkey");
            api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId);
            api.registerApp(appId);
        }
        return api;
    }
}
