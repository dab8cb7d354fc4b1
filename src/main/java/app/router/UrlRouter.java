/*
 * Routes URLs and view clicks through a lazily created shared router that holds an ordered list of
 * UrlHandlers. URLs matching /url/cmd carry a Base64 JSON array of commands, and each command is
 * given to the handlers from last registered to first until one executes it. Other URLs are
 * offered to each handler's intercept in the same order. Unclaimed http URLs then go to the
 * application's web page opener. The constructor registers AppUrlCommandHandler first, so handlers
 * the application adds afterwards take precedence.
 */
package app.router;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.quavatro.core.BaseApplication;
import cn.quavatro.core.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.manager.ServiceLocator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import resource.ClickGuard;

import uriutil.UriUtils;

public class UrlRouter implements View.OnClickListener {

    public final static String URL_CMD = "/url/cmd";
    public static UrlRouter instance;

    public final List<UrlHandler> handlers = new ArrayList<>();

    public UrlRouter() {
        // 注册应用内部指令
        addHandler(new AppUrlCommandHandler());
        // 应用基础库默认的指令处理
        BaseApplication.getInstance().registerExtraCells(this.handlers);
    }

    /**
     * Clears and drops the shared router, so the next getInstance rebuilds and re-registers its
     * handlers.
     */
    public static void reset() {
        if (UrlRouter.instance != null) {
            UrlRouter.instance.handlers.clear();
            UrlRouter.instance = null;
        }
    }

    public static UrlRouter getInstance() {
        if (instance == null) {
            instance = new UrlRouter();
        }
        return instance;
    }

    public void addHandler(UrlHandler handler) {
        // Duplicates are detected by UrlHandler.equals, which compares class names, so only one
        // instance per handler class is kept.
        if (handler != null && !this.handlers.contains(handler)) {
            this.handlers.add(handler);
        }
    }

    public void removeHandler(UrlHandler handler) {
        if (handler == null) {
            return;
        }
        this.handlers.remove(handler);
    }

    public boolean handle(Context context, final Object view, final String url) {
        return handleUrl(context, view, url, true);
    }

    public boolean handleUrl(Context context, final Object view, final String url, boolean handle) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        // |命令需要优先处理
        if (UrlHandler.regexMatches(UrlRouter.URL_CMD, url)) {
            try {
                // 相对路径补全为完整url后再解析参数
                final Uri urlObject = url.startsWith("/") ? Uri.parse("quavatro://frame" + url) : Uri.parse(url);
                // Spaces in parameter e are turned back into '+' before Base64 decoding. A missing
                // e decodes to "", and that text then fails JSON parsing, so false is returned.
                final String jsonText = new String(Base64.decode(UriUtils.getQueryParameter(urlObject, "e", "").trim().replace(" ", "+"), Base64.DEFAULT));
                JSONArray batch = new JSONArray(jsonText);
                JSONObject cmd;
                UrlHandler handler;
                boolean handled = false;
                for (int i = 0; i < batch.length(); i++) {
                    cmd = batch.optJSONObject(i);
                    // Entries that are not objects or lack "c" are skipped.
                    if (cmd == null || !cmd.has("c")) {
                        continue;
                    }
                    // 倒序查找，后注册的处理器优先
                    for (int j = this.handlers.size() - 1; j >= 0; j--) {
                        handler = this.handlers.get(j);
                        // "c" is the command name, "p" the type and "d" the data; missing values
                        // are passed as "".
                        if (handler.execute(context, view, cmd.optString("c", ""), cmd.optString("p", ""), cmd.optString("d", ""))) {
                            handled = true;
                            break;
                        }
                    }
                }
                // True if at least one command in the batch was executed, even when others were
                // not.
                return handled;
            } catch (JSONException | IllegalArgumentException e) {
                e.printStackTrace();
            }
            return false;
        }

        for (int i = this.handlers.size() - 1; i >= 0; i--) {
            if (this.handlers.get(i).intercept(context, view, url, handle)) {
                return true;
            }
        }

        if (url.startsWith("http")) {
            return BaseApplication.getInstance().openWebPage(context, url, handle);
        }
        return false;
    }


    @Override
    public void onClick(View v) {
        try {
            // The URL is read from the view's R.id.url tag; a non-String tag throws and is caught
            // below.
            String url = (String) v.getTag(R.id.url);
            if (TextUtils.isEmpty(url)) {
                return;
            }
            // Clicks are skipped while ClickGuard blocks the "router" key.
            if (!ServiceLocator.get(ClickGuard.class).isBlocked("router")) {
                handleUrl(v.getContext(), v, url, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static abstract class UrlHandler {
        /**
         * 是否拦截当前url
         *
         * @param context url请求发生的上下文对象
         * @param source  url请求携带的view，有可能为空
         * @param url     url地址
         * @param handle  是否为真实打开行为需求
         * @return 是否拦截
         */
        public abstract boolean intercept(Context context, Object source, String url, boolean handle);

        /**
         * 执行url指令
         *
         * @param context url请求发生的上下文对象
         * @param source  url请求携带的view，有可能为空
         * @param cmd     指令名称
         * @param type    指令类型
         * @param data    指令值
         * @return 是否处理
         */
        public abstract boolean execute(Context context, Object source, String cmd, String type, String data);

        public static String regexGroupOr(String subject, String pattern, String def) {
            if (subject == null || pattern == null) {
                return def;
            }
            Pattern searchExp = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
            Matcher matcher = searchExp.matcher(subject);
            // Returns group 1 when it is found and non-empty, else def; for example, pattern
            // "id=(\d+)" on "a?id=42" yields "42".
            if (matcher.find() && matcher.groupCount() > 0) {
                String result = matcher.group(1);
                return TextUtils.isEmpty(result) ? def : result;
            } else {
                return def;
            }
        }

        public static boolean regexMatches(String pattern, String subject) {
            if (subject == null) {
                return false;
            }
            Pattern searchExp = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
            Matcher matcher = searchExp.matcher(subject);
            return matcher.find();
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            if (obj == null) {
                return false;
            }
            // Equality by class name makes any two instances of the same handler class equal.
            return getClass().getName().equals(obj.getClass().getName());
        }

        @NonNull
        @Override
        public String toString() {
            return getClass().getName();
        }

    }
}
