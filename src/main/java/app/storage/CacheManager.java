package app.storage;

import android.os.Handler;
import android.os.Looper;

import app.resources.AppContext;
import app.util.Consumer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import manager.TaskExecutor;

/**
 * Key-value cache of serializable objects, kept in memory and in files under the app's cache
 * directory. Each entry may expire: ttl is in seconds, 0 or less means it never expires. Storing
 * null removes the key.
 */
public class CacheManager {

    public static CacheManager instance;

    public final Map<String, Entry> memory = new ConcurrentHashMap<>();

    public static class Entry implements Serializable {
        public final Object value;
        /**
         * Milliseconds since the epoch, or 0 for no expiry.
         */
        public final long expireAt;

        public Entry(Object value, long expireAt) {
            this.value = value;
            this.expireAt = expireAt;
        }

        public boolean isExpired() {
            return expireAt > 0 && System.currentTimeMillis() > expireAt;
        }
    }

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    /**
     * Drops the in-memory entries; the files stay and are read again on demand.
     */
    public static synchronized void clear() {
        if (instance != null) {
            instance.memory.clear();
            instance = null;
        }
    }

    public File getFile(String key) {
        File dir = new File(AppContext.get().getCacheDir(), "cache_manager");
        dir.mkdirs();
        return new File(dir, Integer.toHexString(key.hashCode()) + "_" + key.replaceAll("[^A-Za-z0-9_.-]", "_"));
    }

    public void put(String key, Object value) {
        put(key, value, 0);
    }

    public void put(String key, Object value, long ttl) {
        File file = getFile(key);
        if (value == null) {
            memory.remove(key);
            file.delete();
            return;
        }
        Entry entry = new Entry(value, ttl > 0 ? System.currentTimeMillis() + ttl * 1000 : 0);
        memory.put(key, entry);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(entry);
        } catch (Exception e) {
            // Kept in memory only when the value can't be written.
            file.delete();
        }
    }

    public Entry getEntry(String key) {
        Entry entry = memory.get(key);
        if (entry == null) {
            File file = getFile(key);
            if (file.isFile()) {
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                    entry = (Entry) in.readObject();
                    memory.put(key, entry);
                } catch (Exception e) {
                    file.delete();
                }
            }
        }
        if (entry != null && entry.isExpired()) {
            put(key, null);
            return null;
        }
        return entry;
    }

    /**
     * The stored value as the type the caller reads it as, or null when missing or expired.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        Entry entry = getEntry(key);
        return entry == null ? null : (T) entry.value;
    }

    /**
     * The stored value, or def when the key is missing or expired.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, T def) {
        Entry entry = getEntry(key);
        return entry == null ? def : (T) entry.value;
    }

    public void remove(String key) {
        put(key, null);
    }

    public boolean contains(String key) {
        return getEntry(key) != null;
    }

    /**
     * Reads on a background thread and hands the value (or def) to the callback on the main thread.
     */
    public void getAsync(String key, Object def, Consumer callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        TaskExecutor.getInstance().execute(() -> {
            Object value = get(key, def);
            handler.post(() -> callback.accept(value));
        });
    }

    /**
     * Reads on a background thread; the callback gets, on the main thread, whether the key was
     * found and its value (null when missing).
     */
    @SuppressWarnings("unchecked")
    public <T> void getAsync(String key, Callback<T> callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        TaskExecutor.getInstance().execute(() -> {
            Entry entry = getEntry(key);
            handler.post(() -> callback.onCallback(entry != null, entry == null ? null : (T) entry.value));
        });
    }

    /**
     * Stores on a background thread; a non-null callback is told on the main thread when it is done.
     */
    public void setAsync(String key, Object value, long ttl, Callback<Boolean> callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        TaskExecutor.getInstance().execute(() -> {
            put(key, value, ttl);
            if (callback != null) {
                handler.post(() -> callback.onCallback(true, true));
            }
        });
    }

    public interface Callback<T> {
        void onCallback(boolean status, T data);
    }

    public String configKey(String type, Class<?> clazz) {
        return "config:" + type + ":" + clazz.getName();
    }

    /**
     * Drops the stored configs of the type, so their next read loads them again.
     */
    public void invalidate(String type, Class<?>... classes) {
        for (Class<?> clazz : classes) {
            put(configKey(type, clazz), null);
        }
    }

    public void loadConfig(String type, Class<?> clazz) {
        invalidate(type, clazz);
    }

    public void reload(String type, Class<?> clazz) {
        invalidate(type, clazz);
    }
}
