package memory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide in-memory values that can be rebuilt at any time; cleared when memory runs low.
 */
public class MemoryCache {

    public static final Map<String, Object> values = new ConcurrentHashMap<>();

    public static void clear() {
        values.clear();
    }
}
