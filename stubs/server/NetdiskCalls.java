package server;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the replacement of the app's servers (see Server): the net disk bound for backups. The
 * authorisation page on service.example (opened in the app's web screen with the user's session)
 * binds the signed-in user's net disk and hands the web screen on to a webdata: address, which is
 * how the app learns it is done. common.service.example then answers the disk's state
 * (app/netdisk/info: the user's name, the space used by what PanCalls stores and the quota in
 * data/netdisk/disk.json, the backup status), the switch (app/netdisk/status) and, while backup is
 * on, the access token that the net disk's own calls (PanCalls) take (app/netdisk/authorize; code 1
 * when there is nothing to back up to). Disks live for the run.
 */
public class NetdiskCalls implements Calls {

    /** One user's bound net disk. */
    static class Disk {
        long id;
        String token;
        int status;
    }

    /** The disks by user id. */
    static final Map<Long, Disk> disks = new LinkedHashMap<>();
    private static long lastId = 20000;

    @Override
    public Answer answer(Request request) throws IOException {
        String path = request.path();
        if ("service.example".equals(request.host()) && path.equals(UserCalls.BASE + "app/netdisk/authorize")) {
            return authorizePage(request);
        }
        if (!"common.service.example".equals(request.host()) || !path.startsWith(UserCalls.BASE + "app/netdisk/")) {
            return null;
        }
        UserCalls.User user = UserCalls.user(request);
        if (user == null) {
            return UserCalls.signedOut();
        }
        Disk disk;
        synchronized (NetdiskCalls.class) {
            disk = disks.get(user.id);
        }
        switch (path.substring(UserCalls.BASE.length())) {
            case "app/netdisk/authorize":
                return disk == null || disk.status != 1 ? Answer.error(1, "未开启备份")
                        : Answer.result(Map.of("id", disk.id, "type", 1, "access_token", disk.token));
            case "app/netdisk/info":
                return disk == null ? Answer.error(1, "未授权网盘") : info(user, disk);
            case "app/netdisk/status":
                if (disk == null || !String.valueOf(disk.id).equals(request.form("ndid"))) {
                    return Answer.error(1, "网盘未授权");
                }
                disk.status = "1".equals(request.form("status")) ? 1 : 0;
                return Answer.result(disk.id);
            default:
                return null;
        }
    }

    private static Answer info(UserCalls.User user, Disk disk) throws IOException {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("id", disk.id);
        info.put("name", user.name);
        info.put("avatar", user.avatar);
        info.put("used", PanCalls.used(disk));
        info.put("total", total());
        info.put("status", disk.status);
        return Answer.result(info);
    }

    static long total() throws IOException {
        return Data.json("netdisk/disk.json").getAsJsonObject().get("total").getAsLong();
    }

    /** The page of the app's web screen: binds the session's user's disk (a new token each time). */
    private static Answer authorizePage(Request request) {
        UserCalls.User user;
        synchronized (UserCalls.class) {
            user = request.query("sesid") == null ? null : UserCalls.sessions.get(request.query("sesid"));
        }
        if (user == null || !"pcs".equals(request.query("type"))) {
            return Answer.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>网盘授权</title></head><body>"
                    + "<p>登录已失效，请重新登录后再授权</p><a href=\"close://\">关闭</a></body></html>");
        }
        synchronized (NetdiskCalls.class) {
            Disk disk = disks.get(user.id);
            if (disk == null) {
                disk = new Disk();
                disk.id = ++lastId;
                disks.put(user.id, disk);
            }
            disk.token = UUID.randomUUID().toString().replace("-", "");
        }
        String done = "webdata://netdisk/authorize?type=pcs&state=" + request.query("state");
        return Answer.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>网盘授权</title></head><body>"
                + "<p>已授权百度网盘，用于备份作品</p><a id=\"done\" href=\"" + done + "\">完成</a>"
                + "<script>location.replace(document.getElementById('done').href)</script></body></html>");
    }

    /** The disk that an access token was issued for, or null. */
    static synchronized Disk disk(String token) {
        for (Disk disk : disks.values()) {
            if (disk.token != null && disk.token.equals(token)) {
                return disk;
            }
        }
        return null;
    }
}
