/*
 * Resolves the username and useravatar tokens, matched regardless of case, from the signed-in
 * user's token, which is fetched on each call. When there is no token or the field is empty, it
 * falls back to the app name or a bundled launcher image.
 */
package app.format;

import android.text.TextUtils;

import app.link.PlaceholderResolver;
import cn.quavatro.core.bean.user.UserToken;
import cn.quavatro.drawing.R;

import java.util.Map;

import app.account.AccountManager;
import app.resources.AppContext;

public class UserTokenFormatter implements PlaceholderResolver.Resolver {

    @Override
    public boolean accepts(String token) {
        return "username".equalsIgnoreCase(token) || "useravatar".equalsIgnoreCase(token);
    }

    @Override
    public String resolve(String token, Map<String, String> params) {
        String value = null;
        UserToken userToken = AccountManager.getInstance().getUserToken();
        if ("username".equalsIgnoreCase(token)) {
            value = userToken != null && !TextUtils.isEmpty(userToken.getName()) ? userToken.getName()
                    : AppContext.getString(R.string.app_name);
        } else if ("useravatar".equalsIgnoreCase(token)) {
            value = userToken != null && !TextUtils.isEmpty(userToken.getAvatar()) ? userToken.getAvatar()
                    : "asset://android_asset/ic_launcher_playstore.jpg";
        }
        // The value stays null only for a token that neither branch matches, and it is then
        // returned as an empty string.
        return value == null ? "" : value;
    }
}
