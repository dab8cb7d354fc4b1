/*
 * Hosts a web page inside the shared custom web screen and lets the page close that screen through
 * special URLs. Every navigation passes through shouldOverrideUrl: a URL starting with "close"
 * finishes the screen, one starting with "webdata" is returned as the activity result, and
 * anything else goes to the base class. The nested OpenWeb contract launches this activity with a
 * URL string and reads back the "webdata" URI. After each page load, onPageFinished runs a script
 * that adjusts checkboxes on one authorization page.
 */
package cn.quavatro.xinyu.ui.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.quavatro.core.component.web.ui.CustomWebActivity;
import cn.quavatro.xinyu.R;

import web.WebViewScript;

import systembar.NavigationBarHeight;

public class CommonWebActivity extends CustomWebActivity {


    public static void start(Context context, String url) {
        CustomWebActivity.start(context, url, CommonWebActivity.class);
    }

    /**
     * The state parameter is "backup" when backup is true and empty otherwise, and type and sid
     * are joined in exactly as given.
     */
    public static String buildNetdiskAuthorizeUrl(String type, boolean backup, String sid) {
        return "https://service.example/api/rest/app/netdisk/authorize?type=" + type + "&sesid=" + sid + "&force=1&state=" + (backup ? "backup" : "");
    }

    @Override
    public void applyStatusBarStyle(NavigationBarHeight helper) {
        helper.setStatusBarStyle(getWindow(), !helper.isLightColor(getResources().getColor(R.color.colorPrimary)));
        helper.setStatusBarColor(getWindow(), getResources().getColor(R.color.colorPrimary));
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // This is a substring match, so the script also runs on any URL that contains this path,
        // including ones with query strings.
        if (url.contains("openapi.baidu.com/oauth/2.0/authorize")) {
            // keep the netdisk scope locked and accept the agreement on the authorization page
            String js = "let ele = document.getElementById('scope-netdisk');" +
                    "if(ele && ele.className.indexOf('checked') != -1 && ele.className.indexOf('disabled') == -1) ele.className = ele.className+' disabled';" +
                    "ele = document.getElementById('scope-common-agreement');" +
                    "if(ele && ele.className.indexOf('checked') == -1) ele.click();";
            WebViewScript.evaluate(view, js);
        }
    }

    @Override
    public boolean shouldOverrideUrl(WebView view, String url) {
        if (url.startsWith("close")) {
            finish();
            return true;
        }
        // The whole URL becomes the result data, so anything the page puts after the prefix
        // reaches the OpenWeb caller through parseResult.
        if (url.startsWith("webdata")) {
            Intent data = new Intent();
            data.setData(Uri.parse(url));
            setResult(RESULT_OK, data);
            finish();
            return true;
        }
        return super.shouldOverrideUrl(view, url);
    }

    public static class OpenWeb extends ActivityResultContract<String, Uri> {
        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, String input) {
            Intent intent = new Intent(context, CommonWebActivity.class);
            intent.setData(Uri.parse(input));
            return intent;
        }

        @Override
        public Uri parseResult(int resultCode, @Nullable Intent intent) {
            // A cancelled screen, or one that finished without data, yields null rather than an
            // empty URI.
            if (resultCode == RESULT_OK && intent != null) {
                return intent.getData();
            }
            return null;
        }
    }

}
