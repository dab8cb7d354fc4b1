package cn.quavatro.xinyu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.openapi.IWXAPI;

import app.share.sdk.WxShare;
import cn.quavatro.social.SocialManager;

/**
 * The entry WeChat starts to answer a request (sign-in, share, payment): the answer goes to the
 * WeChat platform that sent the request, then the screen closes. An answer with no platform
 * waiting is dropped.
 */
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handle(intent);
        finish();
    }

    public void handle(Intent intent) {
        WxShare platform = SocialManager.getOrCreatePlatform(WxShare.class, false);
        IWXAPI api = platform == null ? null : platform.createApi(this);
        if (api != null) {
            api.handleIntent(intent, platform);
        }
    }
}
