/*
 * Base for handlers behind the web view bridge. Subclasses answer method calls and run scripts,
 * while the helpers build the JSON reply strings they return.
 */
package app.webbridge;

import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsApiHandler {

    public abstract String handleCall(WebView webView, String method, String args, String callback);

    public abstract void executeScript(WebView webView, String script);

    public String codeResponse(int code) {
        return messageResponse(code, "");
    }

    public String messageResponse(int code, String msg) {
        return buildResponse(code, msg, null);
    }

    /**
     * For example, buildResponse(0, "ok", null) gives {"code":0,"msg":"ok"}, and the data key
     * appears only when data is non-null. Because a null msg makes put remove the key, the reply
     * then has no msg at all.
     */
    public String buildResponse(int code, String msg, JSONObject data) {
        JSONObject response = new JSONObject();
        try {
            response.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            response.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (data != null) {
            try {
                response.put("data", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return response.toString();
    }
}
