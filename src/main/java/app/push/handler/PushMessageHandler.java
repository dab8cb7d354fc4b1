/*
 * Keeps push topic subscriptions in line with the build and user settings, and routes incoming
 * commands. onStart subscribes to dev_test only in debug builds and to the two content topics as
 * their settings allow, both defaulting to on. onMessage and onEvent both read the cmd entry and
 * pass it to handleCommand. An absent or unknown command does nothing.
 */
package app.push.handler;

import log.Logger;

import android.content.Context;
import android.text.TextUtils;

import cn.quavatro.xinyu.App;

import java.util.Map;

import app.router.UrlRouter;

import app.push.PushListener;
import app.push.PushManager;

import app.settings.SettingsStore;

import convert.IntParser;

import app.storage.CacheManager;

public class PushMessageHandler implements PushListener {
    public static class PushTags {
        /**
         * A null tag is ignored; otherwise the topic is subscribed or unsubscribed through
         * PushManager.
         */
        public static void setTagEnabled(String tag, boolean enable) {
            if (null == tag) {
                return;
            }
            if (enable) {
                PushManager.getInstance().subscribeTopic(tag);
            } else {
                PushManager.getInstance().unsubscribeTopic(tag);
            }
        }

        public static void setXinyuEnabled(boolean enable) {
            setTagEnabled("tag_feed_xinyu", enable);
        }

        public static void setRecommendEnabled(boolean enable) {
            setTagEnabled("tag_recommend", enable);
        }

    }

    @Override
    public void onStart() {
        if (App.getInstance2().isDebug()) {
            PushManager.getInstance().subscribeTopic("dev_test");
        } else {
            PushManager.getInstance().unsubscribeTopic("dev_test");
        }
        PushTags.setXinyuEnabled(SettingsStore.getInstance().getBoolean("push_xinyu", true));
        PushTags.setRecommendEnabled(SettingsStore.getInstance().getBoolean("push_recommend", true));
    }

    @Override
    public void onMessage(Context context, Map<String, String> data) {
        String action = null == data ? null : data.get("cmd");
        if (TextUtils.isEmpty(action)) {
            return;
        }
        handleCommand(context, action, data);
    }

    /**
     * Routes a tapped notification the same way as onMessage, after logging its title, description
     * and data.
     */
    @Override
    public void onEvent(Context context, String title, String desc, Map<String, String> data)  {
        Logger.warn("onNotificationMessageClicked", title, desc, data);
        String action = null == data ? null : data.get("cmd");
        if (TextUtils.isEmpty(action)) {
            return;
        }
        handleCommand(context, action, data);
    }

    public final void handleCommand(Context context, String action, Map<String, String> data) {
        // reload_config names a class in data and a key in param. Any Exception, such as an
        // unknown class name or a missing entry, is swallowed and the reload is skipped.
        if ("reload_config".equals(action)) {
            //重新加载配置
            Class cls = null;
            try {
                cls = Class.forName(data.get("data"));
                CacheManager.getInstance().reload(data.get("param"), cls);
            } catch (Exception ignore) {
            }
        } else if ("url".equals(action)) {
            //执行路由相关
            String param = data.get("param");
            // An empty or missing param is ignored; this handler is passed to the router along
            // with the context.
            if (!TextUtils.isEmpty(param)) {
                UrlRouter.getInstance().handle(context, this, param);
            }
        } else if ("poster".equals(action)) {
            String source_id = data.get("source_id");
            IntParser.parse(source_id, 0);
        }
    }
}
