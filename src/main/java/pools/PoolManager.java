package pools;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the shared object pools of the card and share pages (views and bitmaps kept for reuse)
 * so that a page can empty them all when it is destroyed.
 */
public final class PoolManager {

    /**
     * A pool that can drop everything it holds.
     */
    public interface Pool {
        void clear();
    }

    private static final List<Pool> POOLS = new ArrayList<>();

    private PoolManager() {
    }

    public static synchronized void register(Pool pool) {
        if (pool != null && !POOLS.contains(pool)) {
            POOLS.add(pool);
        }
    }

    /**
     * Empties every registered pool; the pools stay registered for the next page.
     */
    public static synchronized void clear() {
        for (Pool pool : POOLS) {
            pool.clear();
        }
    }

    /**
     * Empties every pool and forgets them.
     */
    public static synchronized void releaseAll() {
        clear();
        POOLS.clear();
    }
}
