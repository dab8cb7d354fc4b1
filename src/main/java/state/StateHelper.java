package state;

import android.os.Bundle;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps the state maps of StatefulPages in memory, so large lists need not be parcelled: the
 * bundle carries only the scope the map is kept under. A map is handed back once; a page that
 * gets nothing back loads its data afresh through initData.
 */
public final class StateHelper {

    public static final String KEY_SCOPE = "stateful_page_scope";

    private static final Map<String, HashMap<String, Serializable>> states = new HashMap<>();
    private static final Map<StatefulPage, Boolean> restored = new WeakHashMap<>();

    private StateHelper() {
    }

    public static synchronized boolean saveState(StatefulPage page, Bundle outState, String scope) {
        HashMap<String, Serializable> data = new HashMap<>();
        if (!page.onSaveState(outState, data)) {
            return false;
        }
        states.put(scope, data);
        outState.putString(KEY_SCOPE, scope);
        return true;
    }

    public static synchronized void restoreState(StatefulPage page, Bundle savedInstanceState) {
        HashMap<String, Serializable> data = new HashMap<>();
        if (!restore(page, savedInstanceState, data)) {
            page.initData();
        }
        if (!page.interceptPrepare(savedInstanceState, data)) {
            page.onPrepare();
        }
    }

    /**
     * Restores like restoreState but leaves loading the data to the page.
     *
     * @return true when the state was taken back
     */
    public static boolean restore(StatefulPage page, Bundle savedInstanceState) {
        return restore(page, savedInstanceState, new HashMap<>());
    }

    /**
     * Restores into out the map that was saved, if any.
     */
    public static synchronized boolean restore(StatefulPage page, Bundle savedInstanceState, HashMap<String, Serializable> out) {
        String scope = savedInstanceState == null ? null : savedInstanceState.getString(KEY_SCOPE);
        HashMap<String, Serializable> data = scope == null ? null : states.remove(scope);
        if (data != null) {
            out.putAll(data);
        }
        boolean ok = data != null && page.onRestoreState(savedInstanceState, out);
        restored.put(page, ok);
        return ok;
    }

    public static synchronized boolean isStateRestored(StatefulPage page) {
        Boolean ok = restored.get(page);
        return ok != null && ok;
    }
}
