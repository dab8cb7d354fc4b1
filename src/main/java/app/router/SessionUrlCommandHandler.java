/*
 * Handles session commands: logout, rule reloading, and loading a cached config under key type as
 * the class named by data. execute returns true for these command names and false for anything
 * else.
 */
package app.router;

import android.content.Context;
import android.text.TextUtils;

import app.storage.CacheManager;

import app.account.AccountManager;

/**
 * 会话指令实现
 */
public class SessionUrlCommandHandler extends UrlRouter.UrlHandler {
    @Override
    public boolean execute(Context context, Object view, String cmd, String type, String data) {
        // Names are compared case-sensitively, unlike AppUrlCommandHandler.
        if ("logout".equals(cmd)) {
            AccountManager.getInstance().logout();
        } else if ("load_rule".equals(cmd)) {
            AccountManager.getInstance().loadRule(null);
        } else if ("load_config".equals(cmd)
                && !TextUtils.isEmpty(type)
                && !TextUtils.isEmpty(data)) {
            // A class that cannot be loaded still returns true, so no other handler receives this
            // command.
            try {
                Class<?> clazz = Class.forName(data);
                CacheManager.getInstance().loadConfig(type, clazz);
            } catch (Exception e) {
                // ignore
            }
        } else {
            return false;
        }

        return true;
    }

    @Override
    public boolean intercept(Context context, Object view, String cmd, boolean isUrl) {
        return false;
    }
}
