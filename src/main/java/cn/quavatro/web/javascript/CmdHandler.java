/*
 * Defines the contract for native commands called from page script and builds their JSON replies.
 * Subclasses implement run and inject. The getResultString overloads all pass down to the
 * three-argument form, which fills in defaults, so getResultString(0) yields {"code":0,"msg":""}.
 */
package cn.quavatro.web.javascript;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CmdHandler {
    public abstract String run(WebView view,String cmd,String data,String callback);
    public abstract void inject(WebView view,String data);
    protected String getResultString(int code) {
        return this.getResultString(code, "");
    }
    protected String getResultString(int code, String msg) {
        return this.getResultString(code, msg, null);
    }
    /**
     * Each put is guarded on its own, so a failure on one key still keeps the others. The "data"
     * key is added only when data is non-null.
     */
    protected String getResultString(int code, String msg, JSONObject data) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsonObject.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (null != data) {
            try {
                jsonObject.put("data", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonObject.toString();
    }
}
