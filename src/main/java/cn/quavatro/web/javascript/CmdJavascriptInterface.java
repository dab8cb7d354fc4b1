/*
 * Bridges page script to a CmdHandler. Script calls run, the command name is lower-cased, and the
 * handler's string result is escaped and handed back to a named page function through
 * WebViewUtil.loadJs. Calls do nothing until setCmdHandler supplies a handler.
 */
package cn.quavatro.web.javascript;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import cn.quavatro.web.WebView;
import cn.quavatro.web.util.WebViewUtil;

public class CmdJavascriptInterface {
    private WebView mWebView;
    private CmdHandler mCmdHandler;

    public CmdJavascriptInterface(WebView webView) {
        this.mWebView = webView;
    }

    public void setCmdHandler(CmdHandler cmdHandler) {
        this.mCmdHandler = cmdHandler;
    }

    public CmdHandler getCmdHandler() {
        return this.mCmdHandler;
    }

    @JavascriptInterface
    public void run(String cmd,String data,String data2,String callback) {
        if(mCmdHandler==null){
            return;
        }
        // A null command stays null instead of throwing, and "Login" reaches the handler as
        // "login".
        String _cmd=cmd==null?cmd:cmd.toLowerCase();
        final String result=mCmdHandler.run(mWebView,_cmd,data,data2);
        // The callback must be a dotted identifier path such as app.onResult; any other value gets
        // no reply.
        if(!TextUtils.isEmpty(callback)&&callback.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")){
            String _result=result==null?"":result;
            // escape the result so it stays a single-quoted JS string literal
            _result=_result.replace("\\","\\\\").replace("'","\\'").replace("\n","\\n").replace("\r","\\r");
            // The generated script first checks that the callback name resolves to a function, and
            // only then calls it with the quoted result.
            StringBuffer js = new StringBuffer().append("var isFunction = typeof(eval('"+callback+"'))=='function';");
            js.append("if(isFunction){"+callback+"('"+_result+"');}");
            WebViewUtil.loadJs(this.mWebView,js.toString());
        }
    }

    @JavascriptInterface
    public void run(String cmd,String data,String data2) {
        run(cmd,data,data2,null);
    }


}
