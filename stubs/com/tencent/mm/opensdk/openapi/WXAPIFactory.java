/* Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), acting as an installed WeChat client (see WXAPIFactory): it approves a sign-in with a code made for that request and answers through the app's entry activity (.wxapi.WXEntryActivity); nothing is shared and payments stay unpaid. */
package com.tencent.mm.opensdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import okio.ByteString;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Creates the WeChat API. The client it talks to is a stand-in that counts as installed: a sign-in
 * is approved for this phone's WeChat account, whose open id is made from the app's package and
 * app id and whose nickname is 微信用户 and the id's last four characters; the answer's code is made
 * for that request (account, request state and a fresh nonce) and, as WeChat does, reaches the app
 * by starting its entry activity (package + ".wxapi.WXEntryActivity"), which hands the intent to
 * handleIntent. A share is answered as not sent, a payment as not paid.
 */
public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(context, appId);
    }

    static final String EXTRA_COMMAND = "_wxapi_command_type";
    static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";
    static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";
    static final String EXTRA_CODE = "_wxapi_sendauth_resp_token";

    static final class Api implements IWXAPI {
        private final Context context;
        private String appId;
        private boolean registered;

        Api(Context context, String appId) {
            this.context = context == null ? null : context.getApplicationContext();
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            registered = appId != null && !appId.isEmpty();
            return registered;
        }

        @Override
        public void unregisterApp() {
            registered = false;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!registered || context == null || req == null) {
                return false;
            }
            Intent answer = new Intent();
            answer.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity"));
            answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            answer.putExtra(EXTRA_COMMAND, req.getType());
            answer.putExtra(EXTRA_TRANSACTION, req.transaction);
            if (req instanceof SendAuth.Req) {
                answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                answer.putExtra(EXTRA_CODE, code(((SendAuth.Req) req).state));
            } else if (req.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
                answer.putExtra(EXTRA_ERR_STR, "未支付");
            } else {
                answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_SENT_FAILED);
                answer.putExtra(EXTRA_ERR_STR, "未发送");
            }
            // WeChat answers once the app is back in front.
            new Handler(Looper.getMainLooper()).post(() -> context.startActivity(answer));
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || !intent.hasExtra(EXTRA_COMMAND)) {
                return false;
            }
            int command = intent.getIntExtra(EXTRA_COMMAND, 0);
            BaseResp resp;
            if (command == ConstantsAPI.COMMAND_SENDAUTH) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(EXTRA_CODE);
                resp = auth;
            } else if (command == ConstantsAPI.COMMAND_PAY_BY_WX) {
                resp = new PayResp();
            } else if (command == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                resp = new SendMessageToWX.Resp();
            } else {
                return false;
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onResp(resp);
            return true;
        }

        @Override
        public void detach() {
            registered = false;
        }

        /** The sign-in code: this phone's account, the request's state and a nonce, Base64 (URL-safe). */
        private String code(String state) {
            String openId = "wx" + ByteString.encodeUtf8(context.getPackageName() + "|" + appId).sha256().hex().substring(0, 24);
            String nickname = "微信用户" + openId.substring(openId.length() - 4);
            String text = openId + "\n" + nickname + "\n" + state + "\n" + UUID.randomUUID();
            return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        }
    }
}
