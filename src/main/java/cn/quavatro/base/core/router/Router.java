/*
 * Singleton dispatcher for URL strings, called directly or as a View click listener that reads the
 * URL from the view's R.id.url tag. URLs containing "/url/cmd" carry a Base64 JSON array of
 * commands in query parameter "e"; each command goes to the handlers' cmd. Other URLs go to the
 * handlers' jump and then fall back to opening a web page. Handlers are tried newest first, and
 * the first one to return true ends the search.
 */
package cn.quavatro.base.core.router;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import cn.quavatro.base.R;
import cn.quavatro.base.utills.AppUtil;
import cn.quavatro.base.utills.UriUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Router implements View.OnClickListener {
    public static final String REGEX_URL_CMD = "/url/cmd";
    /**
     * Created lazily in get without synchronization.
     */
    private static Router mInstance;
    private List<Router.Handler> mHandlers = new ArrayList<>();

    public static Router get() {
        if (mInstance == null) {
            mInstance = new Router();
        }
        return mInstance;
    }

    private Router() {
        bindHandle(new CommonRouteHandle());
    }

    public void bindHandle(Router.Handler h) {
        // Handler.equals compares class names, so a second instance of a registered class is
        // ignored, and removeHandle removes whichever instance of that class is present.
        if (h != null && !mHandlers.contains(h)) {
            mHandlers.add(h);
        }
    }

    public void removeHandle(Router.Handler h) {
        if (null == h) {
            return;
        }
        mHandlers.remove(h);
    }

    public boolean run(Context context, Object target, String url) {
        return run(context, target, url, true);
    }

    public boolean run(Context context, Object target, String url, boolean execDefaultWeb) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (Router.Handler.matcherContain(REGEX_URL_CMD, url)) {
            // A relative "/url/cmd..." path gets a placeholder scheme and host so that Uri can
            // read its query.
            Uri uri = url.startsWith("/") ? Uri.parse("quavatro://frame" + url) : Uri.parse(url);
            // Spaces are turned back into '+' before Base64 decoding, because a '+' in a query may
            // arrive decoded as a space.
            String encoded = UriUtil.getStringQueryParameter(uri, "e", "").trim().replace(" ", "+");
            try {
                String cmds = new String(Base64.decode(encoded, Base64.DEFAULT));
                JSONArray items = new JSONArray(cmds);
                JSONObject item;
                boolean handled = false;
                for (int start = 0; start < items.length(); start++) {
                    item = items.optJSONObject(start);
                    // Items without "c" are skipped; a missing "p" or "d" becomes "". Example:
                    // [{"c":"toast","d":"hi"}] calls cmd with command "toast", name "" and value
                    // "hi".
                    if (null == item || !item.has("c")) {
                        continue;
                    }
                    //每个命令循环，最新注册相同的命令会被先执行
                    for (int i = mHandlers.size() - 1; i >= 0; i--) {
                        if (mHandlers.get(i).cmd(context, target, item.optString("c", ""), item.optString("p", ""), item.optString("d", ""))) {
                            handled = true;
                            break;
                        }
                    }
                }
                // The result is true if at least one command was handled; a command no handler
                // accepts does not stop the commands after it.
                return handled;
            } catch (JSONException | IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            }
        }
        //最新注册的跳转规则会被优先使用
        for (int i = mHandlers.size() - 1; i >= 0; i--) {
            if (mHandlers.get(i).jump(context, target, url, execDefaultWeb)) {
                return true;
            }
        }
        //默认执行网页跳转规则
        if (execDefaultWeb && url.contains("://")) {
            return AppUtil.openWeb(context, url);
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        try {
            //不是url则直接返回
            String url = (String) v.getTag(R.id.url);
            if (TextUtils.isEmpty(url)) {
                return;
            }
            this.run(v.getContext(), v, url, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 每一种方式的跳转处理策略，整合为一个处理单元使用类封装
     */
    public static abstract class Handler {
        public Handler() {
        }

        public abstract boolean jump(Context context, Object target, String url, boolean execDefaultWeb);

        public abstract boolean cmd(Context context, Object target, String cmd, String name, String value);

        @Override
        public String toString() {
            return this.getClass().getName();
        }

        @Override
        public boolean equals(Object obj) {
            if (null == obj) {
                return false;
            }
            // Two handlers are equal when their runtime class names match.
            return this.getClass().getName().equals(obj.getClass().getName());
        }

        /**
         * Returns group 1 of the first case-insensitive match, else the default; for example,
         * regex "id=(\\d+)" on "item?id=42" gives "42".
         */
        protected static String getIdByUrl(String url, String regex, String defaultvalue) {
            if (null == url || null == regex) {
                return defaultvalue;
            }
            Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(url);
            if (m.find() && m.groupCount() > 0) {
                return m.group(1);
            }
            return defaultvalue;
        }

        /**
         * 正则匹配输出
         */
        protected static boolean matcherContain(String regex, String url) {
            if (null == url) {
                return false;
            }
            Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
            // find matches anywhere in the URL and ignores case, so "/URL/CMD" also counts.
            return p.matcher(url).find();
        }
    }
}
