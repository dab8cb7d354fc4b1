/* Stand-in for the Sina Weibo open SDK (com.sina.weibo.sdk): the page a share goes to when no Weibo client is installed; Weibo is never reached here, so it hands the share back as failed. */
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Started for a result by IWBAPI.shareMessage. It answers at once with the failure, which reaches
 * the sharing activity's onActivityResult, whose data the app hands to IWBAPI.doResultIntent.
 */
public class WbShareActivity extends Activity {
    public static final int REQUEST_CODE = 10001;
    /** The error of a share that came back failed. */
    public static final String EXTRA_ERROR = "_weibo_share_error";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_ERROR, "未安装微博客户端"));
        finish();
    }
}
