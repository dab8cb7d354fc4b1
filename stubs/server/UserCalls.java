package server;

import com.google.gson.JsonElement;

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
        final Set<String> platformIds = new LinkedHashSet<>();
        final Set<Integer> authorization = new LinkedHashSet<>();
        List<String> permissions = new ArrayList<>();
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
            default:
                return null;
        }
    }

    /** The platform's account (open id and nickname) read from the values its client made, or null. */
    static String[] platformAccount(Request request) throws IOException {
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
        String[] account = platformAccount(request);
        if (account == null) {
            return Answer.error(-1, "授权信息无效");
        }
        User user = users.get(account[0]);
        if (user == null) {
            user = new User();
            user.id = ++lastId;
            user.name = account[1];
            user.permissions = new ArrayList<>();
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
        user.platformIds.add(platformId);
        user.authorization.add(PLATFORMS.get(platformId.substring(0, platformId.indexOf(':'))));
        users.put(platformId, user);
    }

    /** The user of the request's session, or null. */
    static synchronized User user(Request request) {
        String session = request.header("sesid");
        return session == null ? null : sessions.get(session);
    }

    static Answer signedOut() {
        return Answer.error(-3000, "请先登录");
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
