package app.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import app.api.ApiClient;
import app.api.ElementApi;
import app.favorite.sync.FavoriteSync;
import log.Logger;

import app.resources.AppContext;

import cn.quavatro.core.bean.user.UserRule;
import cn.quavatro.core.bean.user.UserToken;

import com.google.gson.Gson;

import event.UserAuthorizeEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

/**
 * The signed-in account: its token and the permissions the server grants it, both kept in the
 * "account_info" preferences. Sign-in and sign-out are posted as UserAuthorizeEvent, loaded rules
 * as UserRule.
 */
public class AccountManager {

    public static AccountManager instance;

    public final Gson gson = new Gson();
    public UserToken userToken;
    public UserRule userRule;

    public interface LoginListener {
        void onLoginResult(boolean success, String msg, UserToken userToken);
    }

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    public AccountManager() {
        SharedPreferences spf = getPreferences();
        this.userToken = gson.fromJson(spf.getString("user_token", null), UserToken.class);
        this.userRule = gson.fromJson(spf.getString("user_rule", null), UserRule.class);
    }

    public SharedPreferences getPreferences() {
        return AppContext.get().getSharedPreferences("account_info", Context.MODE_PRIVATE);
    }

    /**
     * The stored token, or null when nobody is signed in.
     */
    public UserToken getUserToken() {
        return userToken != null && userToken.isValid() ? userToken : null;
    }

    public UserToken getUser() {
        return getUserToken();
    }

    public boolean isLogin() {
        return getUserToken() != null;
    }

    public boolean isLoggedIn() {
        return isLogin();
    }

    /**
     * The signed-in user's id, 0 when signed out.
     */
    public long getUid() {
        UserToken token = getUserToken();
        return token == null ? 0 : token.getUid();
    }

    public long getUserId() {
        return getUid();
    }

    /**
     * 0 signed in, 1 signed out.
     */
    public int getUserState() {
        return isLogin() ? 0 : 1;
    }

    /**
     * Whether the signed-in account holds the permission, e.g. "app:template:post".
     */
    public boolean hasPermission(String permission) {
        return isLogin() && userRule != null && userRule.contains(permission);
    }

    public boolean isEnabled(String permission) {
        return hasPermission(permission);
    }

    public void saveToken(UserToken token) {
        this.userToken = token;
        getPreferences().edit().putString("user_token", token == null ? null : gson.toJson(token)).apply();
    }

    public void saveRule(UserRule rule) {
        this.userRule = rule;
        getPreferences().edit().putString("user_rule", rule == null ? null : gson.toJson(rule)).apply();
    }

    /**
     * Changes the stored profile; a null argument keeps that value.
     */
    public void updateProfile(String name, String avatar) {
        UserToken token = getUserToken();
        if (token == null) {
            return;
        }
        if (name != null) {
            token.name = name;
        }
        if (avatar != null) {
            token.avatar = avatar;
        }
        saveToken(token);
    }

    /**
     * Forgets the token and the rules and announces the sign-out.
     */
    public void logout() {
        long uid = getUid();
        saveToken(null);
        saveRule(null);
        EventBus.getDefault().post(new UserAuthorizeEvent(uid, 1));
        EventBus.getDefault().post(new UserRule());
    }

    /**
     * Sign-in with a platform's authorization values (type and code, or open id and token): the
     * app's server answers with the account's token and rules, which are kept and announced, and
     * the favourites are synced. The listener hears the outcome on the main thread, a refusal with
     * the server's message.
     */
    public void loginWithMap(Map<String, String> params, LoginListener listener) {
        ApiClient.create(ElementApi.class).login(params == null ? new HashMap<>() : params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    LoginData data = model.getData();
                    if (model.getCode() != 0 || data == null || data.token == null || !data.token.isValid()) {
                        if (listener != null) {
                            listener.onLoginResult(false, model.getCode() != 0 ? model.getMsg() : "登录信息无效", null);
                        }
                        return;
                    }
                    saveToken(data.token);
                    saveRule(data.rule == null ? new UserRule() : data.rule);
                    EventBus.getDefault().post(new UserAuthorizeEvent(data.token.getUid(), 0));
                    EventBus.getDefault().post(userRule);
                    // The account's favourites on the server and on this phone are merged.
                    FavoriteSync.startSync().subscribe(done -> { }, error -> Logger.error("favorite sync", error.getLocalizedMessage()));
                    if (listener != null) {
                        listener.onLoginResult(true, model.getMsg(), data.token);
                    }
                }, error -> {
                    if (listener != null) {
                        listener.onLoginResult(false, "连接服务器出错，请稍后重试！", null);
                    }
                });
    }

    /**
     * The sign-in answer: the account's token and the permissions it holds.
     */
    public static class LoginData {
        public UserToken token;
        public UserRule rule;
    }

    /**
     * Hands out the signed-in account's stored permissions again: they are posted for the screens
     * that show them, and the callback, if any, gets them (null when signed out) on the main
     * thread. No rule endpoint is known, so nothing is fetched.
     */
    public void loadRule(Consumer<UserRule> callback) {
        UserRule rule = getUserToken() == null ? null : userRule;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (rule != null) {
                EventBus.getDefault().post(rule);
            }
            if (callback != null) {
                callback.accept(rule);
            }
        });
    }
}
