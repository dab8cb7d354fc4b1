package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Part of the replacement of the app's servers (see Server): its data folder stubs/server/data/
 * (found from the working directory, the checkout root) and a per-run folder under target/ that
 * keeps what the app posts.
 */
public class Data {

    private static Path store;

    public static Path path(String relative) {
        return root().resolve(relative);
    }

    public static JsonElement json(String relative) throws IOException {
        try (Reader reader = Files.newBufferedReader(path(relative), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }

    public static synchronized Path store() throws IOException {
        if (store == null) {
            Path target = Paths.get("target").toAbsolutePath();
            Files.createDirectories(target);
            store = Files.createTempDirectory(target, "server-store");
        }
        return store;
    }

    /** The MD5 of the text's UTF-8 bytes, in lower-case hex. */
    static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static Path root() {
        return Paths.get("stubs", "server", "data").toAbsolutePath();
    }
}
