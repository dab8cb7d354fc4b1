package app.dataview;

import java.util.List;

/**
 * Receives the load results of a data view.
 */
public interface DataViewCallback {

    /**
     * A load started ("loading") or another progress note.
     */
    void onDataEvent(String key, Object args);

    /**
     * A page arrived; refresh is true when earlier items were dropped.
     */
    void onDataResult(String key, boolean refresh, boolean hasMore, List totalItems, List newItems);

    /**
     * The load found no (more) data.
     */
    void onDataStatus(String key, boolean refresh);

    void onDataError(String key, boolean refresh, int code, String message);
}
