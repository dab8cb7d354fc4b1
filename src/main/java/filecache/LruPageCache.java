/*
 * Keeps values under string keys in two tiers: an access-ordered map that holds at most maxEntries
 * entries, and a FileStore that receives every write. put turns the lifetime into an absolute
 * expiry time and writes to both tiers. get checks memory first and drops an expired entry from
 * both tiers; on a memory miss it returns whatever store.read gives, without copying it back into
 * memory. Every method except size takes the object's lock, and the enabled flag gates get and
 * put, and so also contains, store and putIfAbsent.
 */
package filecache;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import app.storage.Cache;

/**
 * Page data cache: the most recently used entries in memory, every entry also in a FileStore so
 * it outlives the process. A lifetime is given in seconds; 0 keeps the entry for good. While
 * disabled, nothing is read or written.
 */
public class LruPageCache implements Cache {

    public final FileStore store;
    public final Map<String, Entry> memory;
    private boolean enabled = true;

    public static final class Entry {
        public final Serializable value;
        public final long expireAt;

        public Entry(Serializable value, long expireAt) {
            this.value = value;
            this.expireAt = expireAt;
        }

        public boolean isExpired() {
            return expireAt > 0 && expireAt < System.currentTimeMillis();
        }
    }

    public LruPageCache(final int maxEntries, FileStore store) {
        this.store = store;
        // With access order on, each get or put moves the key to the newest end. Once size goes
        // past maxEntries, the least recently used entry leaves memory only, and its copy in the
        // store remains.
        this.memory = new LinkedHashMap<String, Entry>(maxEntries, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Entry> eldest) {
                return size() > maxEntries;
            }
        };
    }

    @Override
    public <T extends Serializable> T store(String key, T value) {
        put(key, value, 0L);
        return value;
    }

    @Override
    public synchronized boolean contains(String key) {
        return get(key) != null;
    }

    @Override
    public synchronized boolean remove(String key) {
        boolean removed = memory.remove(key) != null;
        // The store is asked first so that the || cannot skip the delete; the result is true if
        // either tier held the key.
        return store.delete(key) || removed;
    }

    @Override
    public synchronized void clear() {
        memory.clear();
        store.clear();
    }

    @Override
    public synchronized <T extends Serializable> boolean put(String key, T value, long lifetime) {
        if (!enabled || key == null || value == null) {
            return false;
        }
        // Seconds become an absolute time in milliseconds: a lifetime of 60 gives now + 60000,
        // while 0 or a negative value gives 0, which isExpired treats as never.
        long expireAt = lifetime > 0 ? System.currentTimeMillis() + lifetime * 1000L : 0L;
        memory.put(key, new Entry(value, expireAt));
        return store.write(key, value, expireAt);
    }

    @Override
    public synchronized boolean putIfAbsent(String key, Serializable value) {
        return !contains(key) && put(key, value, 0L);
    }

    /**
     * Returns the previous state.
     */
    @Override
    public synchronized boolean setEnabled(boolean enabled) {
        boolean previous = this.enabled;
        this.enabled = enabled;
        return previous;
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T extends Serializable> T get(String key) {
        if (!enabled || key == null) {
            return null;
        }
        Entry entry = memory.get(key);
        if (entry != null) {
            if (!entry.isExpired()) {
                return (T) entry.value;
            }
            memory.remove(key);
            store.delete(key);
            return null;
        }
        return store.read(key);
    }

    /**
     * Bytes taken by the stored entries.
     */
    @Override
    public long size() {
        return store.size();
    }
}
