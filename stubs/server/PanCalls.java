/*
 * Keeps each disk's files as Entry records in files (by fs_id), with their bytes written under the
 * run's store, and the parts still being sent in uploads (by upload id); answer reads and changes
 * both inside the lock on PanCalls.class, after it has matched the access token to a disk. An
 * upload lives from precreate until create, which removes it even when the md5 list or the size
 * does not match, so a failed create needs a new precreate. The switch tells downloads on
 * d.pcs.baidu.com apart from part uploads by the "d:" key it builds from the path. Sizes and quota
 * use come from the stored bytes, not from the Entry.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Stream;

/**
 * Part of the replacement of the app's servers (see Server): the net disk's own calls on
 * pan.baidu.com and d.pcs.baidu.com, each signed with the access token that NetdiskCalls issued.
 * A file is sent in three steps: precreate (its path, size and the md5 of each part; refused with
 * errno -10 when it would not fit in the disk's quota), the upload of each part, and create, which
 * joins the parts, checks them against the md5 list and keeps the file under Data.store()/netdisk/
 * <disk id>/<path> (a file of the same path is replaced). listall lists a folder's files page by
 * page (start, limit, has_more, cursor), filemetas gives each file's download link (dlink), which
 * d.pcs.baidu.com serves, and filemanager deletes. Answers carry errno 0 on success.
 */
public class PanCalls implements Calls {

    /** One stored file. */
    static class Entry {
        long fsId;
        long disk;
        String path;
        long localMtime;
        long serverMtime;
    }

    /** A file being sent: its form and the parts received by their number. */
    static class Upload {
        long disk;
        String path;
        Map<String, byte[]> form;
        final Map<Integer, byte[]> parts = new TreeMap<>();
    }

    static final Map<Long, Entry> files = new LinkedHashMap<>();
    static final Map<String, Upload> uploads = new LinkedHashMap<>();
    private static long lastFsId = 500000000L;

    @Override
    public Answer answer(Request request) throws IOException {
        boolean pan = "pan.baidu.com".equals(request.host());
        if (!pan && !"d.pcs.baidu.com".equals(request.host())) {
            return null;
        }
        NetdiskCalls.Disk disk = NetdiskCalls.disk(request.query("access_token"));
        if (disk == null) {
            return errno(-6);
        }
        String call = request.path() + "?" + request.query("method");
        synchronized (PanCalls.class) {
            switch (pan ? call : "d:" + request.path().replaceFirst("^/file/.*", "/file/")) {
                case "/rest/2.0/xpan/file?precreate":
                    return precreate(disk, request.parts());
                case "/rest/2.0/xpan/file?create":
                    return create(disk, request.parts());
                case "/rest/2.0/xpan/file?filemanager":
                    return delete(disk, request.parts());
                case "/rest/2.0/xpan/multimedia?listall":
                    return list(disk, request);
                case "/rest/2.0/xpan/multimedia?filemetas":
                    return metas(disk, request);
                case "d:/rest/2.0/pcs/superfile2":
                    return part(disk, request);
                case "d:/file/":
                    Entry entry = files.get(Long.parseLong(request.path().substring("/file/".length())));
                    return entry == null || entry.disk != disk.id ? Answer.notFound()
                            : Answer.bytes(Files.readAllBytes(file(entry)), "application/octet-stream");
                default:
                    return null;
            }
        }
    }

    /** The space that a disk's stored files take. */
    static long used(NetdiskCalls.Disk disk) throws IOException {
        Path folder = Data.store().resolve("netdisk").resolve(String.valueOf(disk.id));
        if (!Files.isDirectory(folder)) {
            return 0;
        }
        try (Stream<Path> paths = Files.walk(folder)) {
            return paths.filter(Files::isRegularFile).mapToLong(path -> path.toFile().length()).sum();
        }
    }

    private static Answer precreate(NetdiskCalls.Disk disk, Map<String, byte[]> form) throws IOException {
        String path = text(form, "path");
        long size = Long.parseLong(text(form, "size"));
        if (path == null || !path.startsWith("/")) {
            return errno(2);
        }
        Entry old = find(disk, path);
        if (used(disk) - (old == null ? 0 : Files.size(file(old))) + size > NetdiskCalls.total()) {
            return errno(-10);
        }
        Upload upload = new Upload();
        upload.disk = disk.id;
        upload.path = path;
        upload.form = form;
        String id = UUID.randomUUID().toString();
        uploads.put(id, upload);
        Map<String, Object> answer = answer();
        answer.put("path", path);
        answer.put("uploadid", id);
        answer.put("return_type", 1);
        answer.put("block_list", List.of());
        return Answer.json(answer);
    }

    private static Answer part(NetdiskCalls.Disk disk, Request request) throws IOException {
        Upload upload = uploads.get(request.query("uploadid"));
        byte[] bytes = request.parts().get("file");
        if (upload == null || upload.disk != disk.id || bytes == null || !upload.path.equals(request.query("path"))) {
            return Answer.notFound();
        }
        upload.parts.put(Integer.parseInt(request.query("partseq")), bytes);
        return Answer.json(Map.of("md5", Data.md5(bytes), "request_id", UUID.randomUUID().toString()));
    }

    private static Answer create(NetdiskCalls.Disk disk, Map<String, byte[]> form) throws IOException {
        Upload upload = uploads.remove(text(form, "uploadid"));
        if (upload == null || upload.disk != disk.id || !upload.path.equals(text(form, "path"))) {
            return errno(31363);
        }
        List<String> md5s = new ArrayList<>();
        for (JsonElement md5 : JsonParser.parseString(text(form, "block_list")).getAsJsonArray()) {
            md5s.add(md5.getAsString());
        }
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        List<String> received = new ArrayList<>();
        for (byte[] part : upload.parts.values()) {
            received.add(Data.md5(part));
            content.write(part);
        }
        if (!received.equals(md5s) || content.size() != Long.parseLong(text(form, "size"))) {
            return errno(31363);
        }
        Entry entry = find(disk, upload.path);
        if (entry == null) {
            entry = new Entry();
            entry.fsId = ++lastFsId;
            entry.disk = disk.id;
            entry.path = upload.path;
            files.put(entry.fsId, entry);
        }
        entry.serverMtime = System.currentTimeMillis() / 1000;
        String mtime = text(form, "local_mtime");
        entry.localMtime = mtime == null ? entry.serverMtime : Long.parseLong(mtime);
        Files.createDirectories(file(entry).getParent());
        Files.write(file(entry), content.toByteArray());
        Map<String, Object> answer = item(entry);
        answer.put("errno", 0);
        return Answer.json(answer);
    }

    private static Answer delete(NetdiskCalls.Disk disk, Map<String, byte[]> form) throws IOException {
        List<Map<String, Object>> info = new ArrayList<>();
        for (JsonElement path : JsonParser.parseString(text(form, "filelist")).getAsJsonArray()) {
            Entry entry = find(disk, path.getAsString());
            if (entry != null) {
                files.remove(entry.fsId);
                Files.deleteIfExists(file(entry));
            }
            info.add(Map.of("errno", entry == null ? -9 : 0, "path", path.getAsString()));
        }
        Map<String, Object> answer = answer();
        answer.put("info", info);
        answer.put("taskid", 0);
        return Answer.json(answer);
    }

    /** The files under a folder, newest first, from start on, at most limit of them. */
    private static Answer list(NetdiskCalls.Disk disk, Request request) throws IOException {
        String folder = request.query("path");
        folder = folder.endsWith("/") ? folder : folder + "/";
        List<Entry> found = new ArrayList<>();
        for (Entry entry : files.values()) {
            if (entry.disk == disk.id && entry.path.startsWith(folder)
                    && ("1".equals(request.query("recursion")) || entry.path.indexOf('/', folder.length()) < 0)) {
                found.add(entry);
            }
        }
        if (found.isEmpty()) {
            return errno(-9);
        }
        found.sort((a, b) -> Long.compare(b.serverMtime, a.serverMtime));
        if (!"1".equals(request.query("desc"))) {
            Collections.reverse(found);
        }
        int start = Math.min(Integer.parseInt(request.query("start")), found.size());
        int end = Math.min(start + Integer.parseInt(request.query("limit")), found.size());
        List<Map<String, Object>> list = new ArrayList<>();
        for (Entry entry : found.subList(start, end)) {
            list.add(item(entry));
        }
        Map<String, Object> answer = answer();
        answer.put("list", list);
        answer.put("has_more", end < found.size() ? 1 : 0);
        answer.put("cursor", end);
        return Answer.json(answer);
    }

    private static Answer metas(NetdiskCalls.Disk disk, Request request) throws IOException {
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement id : JsonParser.parseString(request.query("fsids")).getAsJsonArray()) {
            Entry entry = files.get(id.getAsLong());
            if (entry != null && entry.disk == disk.id) {
                Map<String, Object> item = item(entry);
                if ("1".equals(request.query("dlink"))) {
                    item.put("dlink", "https://d.pcs.baidu.com/file/" + entry.fsId + "?fid=" + entry.fsId + "&dstime=" + entry.serverMtime);
                }
                list.add(item);
            }
        }
        Map<String, Object> answer = answer();
        answer.put("list", list);
        return Answer.json(answer);
    }

    private static Map<String, Object> item(Entry entry) throws IOException {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("fs_id", entry.fsId);
        item.put("path", entry.path);
        item.put("server_filename", entry.path.substring(entry.path.lastIndexOf('/') + 1));
        item.put("size", Files.size(file(entry)));
        item.put("isdir", 0);
        item.put("local_mtime", entry.localMtime);
        item.put("server_mtime", entry.serverMtime);
        return item;
    }

    private static Entry find(NetdiskCalls.Disk disk, String path) {
        for (Entry entry : files.values()) {
            if (entry.disk == disk.id && entry.path.equals(path)) {
                return entry;
            }
        }
        return null;
    }

    private static Path file(Entry entry) throws IOException {
        return Data.store().resolve("netdisk").resolve(String.valueOf(entry.disk)).resolve(entry.path.substring(1)).normalize();
    }

    private static Map<String, Object> answer() {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("errno", 0);
        answer.put("request_id", UUID.randomUUID().toString());
        return answer;
    }

    private static Answer errno(int errno) {
        Map<String, Object> answer = answer();
        answer.put("errno", errno);
        return Answer.json(answer);
    }

    private static String text(Map<String, byte[]> form, String name) {
        byte[] value = form.get(name);
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }
}
