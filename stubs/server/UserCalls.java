package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Part of the replacement of the app's servers (see Server): sign-in and the signed-in user's
 * account on common.service.example. A sign-in carries the platform's values (WeChat's code, or
 * QQ's open id and access token, as their stand-ins make them: the account's open id and nickname
 * in Base64); one user is kept per platform id, and each sign-in opens a session that later calls
 * carry in their sesid header. A call without a known session is answered with code -3000.
 * Users live for the run.
 */
public class UserCalls implements Calls {

    static final String BASE = "/api/rest/";
    /** The authorization ids of the platforms, as the app's account page reads them. */
    static final Map<String, Integer> PLATFORMS = Map.of("weixin", 11, "qq", 15);

    static final Map<String, User> users = new LinkedHashMap<>();
    static final Map<String, User> sessions = new LinkedHashMap<>();
    private static long lastId = 10000;

    /** One account. */
    static class User {
        long id;
        String name;
        String avatar;
        final Set<Integer> authorization = new LinkedHashSet<>();
        List<String> permissions = new ArrayList<>();
        final List<String> orders = new ArrayList<>();
        /** Favourite folders and templates, each with its time of change (at). */
        final Map<Long, Map<String, Object>> folders = new LinkedHashMap<>();
        final Map<String, Map<String, Object>> templates = new LinkedHashMap<>();
    }

    /** Named values of a request. */
    interface Values {
        String form(String name) throws IOException;
    }

    @Override
    public Answer answer(Request request) throws IOException {
        if (!"common.service.example".equals(request.host()) || !request.path().startsWith(BASE)) {
            return null;
        }
        String path = request.path().substring(BASE.length());
        switch (path) {
            case "app/user/login":
                return login(request);
            case "app/user/detail":
                return detail(request);
            case "app/user/update":
                return update(request);
            case "app/user/bind":
                return bind(request);
            case "app/user/cancel":
                return cancel(request);
            case "app/pay/order":
                return order(request);
            case "app/favorite/sync":
                return FavoriteCalls.sync(request);
            default:
                return null;
        }
    }

    /** The platform's account (open id and nickname) read from the values its client made, or null. */
    static String[] platformAccount(Values request) throws IOException {
        String type = request.form("type");
        String proof = "qq".equals(type) ? request.form("access_token") : request.form("code");
        if (!PLATFORMS.containsKey(type) || proof == null) {
            return null;
        }
        String[] parts;
        try {
            parts = new String(Base64.getUrlDecoder().decode(proof), StandardCharsets.UTF_8).split("\n");
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (parts.length < 3 || parts[0].isEmpty() || ("qq".equals(type) && !parts[0].equals(request.form("openid")))) {
            return null;
        }
        return new String[]{type + ":" + parts[0], parts[1]};
    }

    private static synchronized Answer login(Request request) throws IOException {
        String[] account = platformAccount(request::form);
        if (account == null) {
            return Answer.error(-1, "授权信息无效");
        }
        User user = users.get(account[0]);
        if (user == null) {
            user = new User();
            user.id = ++lastId;
            user.name = account[1];
            for (JsonElement rule : Data.json("user/rules.json").getAsJsonObject().getAsJsonArray("permissions")) {
                user.permissions.add(rule.getAsString());
            }
            bind(user, account[0]);
        }
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, user);
        Map<String, Object> token = new LinkedHashMap<>();
        token.put("uid", user.id);
        token.put("token", session);
        token.put("name", user.name);
        token.put("avatar", user.avatar);
        token.put("admin", false);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", token);
        data.put("rule", Map.of("permissions", user.permissions));
        return Answer.result(data);
    }

    static void bind(User user, String platformId) {
        user.authorization.add(PLATFORMS.get(platformId.substring(0, platformId.indexOf(':'))));
        users.put(platformId, user);
    }

    /** The user of the request's session, or null. */
    static synchronized User user(Request request) {
        String session = request.header("sesid");
        return session == null ? null : sessions.get(session);
    }

    /** Whether the request's user holds the permission. */
    static synchronized boolean holds(Request request, String permission) {
        User user = user(request);
        return user != null && user.permissions.contains(permission);
    }

    static Answer signedOut() {
        return Answer.error(-3000, "请先登录");
    }

    /** The profile fields of the params JSON (name, avatar); a name another user has is refused with code 1. */
    private static synchronized Answer update(Request request) throws IOException {
        User user = user(request);
        if (user == null) {
            return signedOut();
        }
        JsonObject params = request.formJson("params").getAsJsonObject();
        String name = params.has("name") ? params.get("name").getAsString().trim() : null;
        if (name != null) {
            if (name.isEmpty()) {
                return Answer.error(-1, "昵称不能为空");
            }
            for (User other : users.values()) {
                if (other != user && name.equals(other.name)) {
                    return Answer.error(1, "昵称已被使用");
                }
            }
            user.name = name;
        }
        if (params.has("avatar")) {
            user.avatar = params.get("avatar").getAsString();
        }
        return Answer.result(String.valueOf(user.id));
    }

    /** Binds the platform of the params (its values as the sign-in sends them) to the signed-in user. */
    private static synchronized Answer bind(Request request) throws IOException {
        User user = user(request);
        if (user == null) {
            return signedOut();
        }
        JsonObject params = request.formJson("params").getAsJsonObject();
        Map<String, String> values = new LinkedHashMap<>();
        params.entrySet().forEach(entry -> values.put(entry.getKey(), entry.getValue().getAsString()));
        String[] account = platformAccount(values::get);
        if (account == null) {
            return Answer.error(-1, "授权信息无效");
        }
        User owner = users.get(account[0]);
        if (owner != null && owner != user) {
            return Answer.error(-1, "该账号已绑定其它用户");
        }
        bind(user, account[0]);
        return Answer.result(account[0].substring(0, account[0].indexOf(':')));
    }

    /** Removes the signed-in user, its platform ids and its sessions; the answer is the request's number. */
    private static synchronized Answer cancel(Request request) throws IOException {
        User user = user(request);
        if (user == null) {
            return signedOut();
        }
        JsonObject params = request.formJson("params").getAsJsonObject();
        if (!params.has("type") || !"user_cancel".equals(params.get("type").getAsString())) {
            return Answer.error(-1, "未知的申请");
        }
        users.values().removeIf(kept -> kept == user);
        sessions.values().removeIf(kept -> kept == user);
        return Answer.result(params.has("no") ? params.get("no").getAsString() : String.valueOf(user.id));
    }

    /**
     * An order of the goods for the pay client (wechat or alipay): the client's parameters for it.
     * The order stays unpaid: no payment is ever confirmed here.
     */
    private static synchronized Answer order(Request request) throws IOException {
        User user = user(request);
        if (user == null) {
            return signedOut();
        }
        String type = request.form("type");
        String goods = request.form("gid");
        if (!"wechat".equals(type) && !"alipay".equals(type) || goods == null) {
            return Answer.error(-1, "不支持的支付方式");
        }
        String order = user.id + "-" + goods + "-" + UUID.randomUUID().toString().substring(0, 8);
        user.orders.add(order);
        Map<String, Object> params = new LinkedHashMap<>();
        if ("wechat".equals(type)) {
            params.put("partnerId", String.valueOf(request.form("appkey")));
            params.put("prepayId", order);
            params.put("nonceStr", UUID.randomUUID().toString().replace("-", ""));
            params.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
            params.put("sign", Integer.toHexString(order.hashCode()));
        } else {
            params.put("orderInfo", "app_id=" + request.form("appkey") + "&out_trade_no=" + order);
        }
        return Answer.result(0, type, params);
    }

    private static synchronized Answer detail(Request request) {
        User user = user(request);
        if (user == null) {
            return signedOut();
        }
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("_id", user.id);
        detail.put("name", user.name);
        detail.put("avatar", user.avatar);
        detail.put("authorization", user.authorization);
        // No call grants membership: every account stays unpaid.
        detail.put("member_level", 0);
        detail.put("member_expiry", 0);
        return Answer.result(detail);
    }
}
