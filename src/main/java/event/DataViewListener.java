package event;

import java.util.List;

import app.menu.ViewPage;

/**
 * Follows the loads of a data view, for pages that enable their own controls while data is
 * shown.
 */
public interface DataViewListener {

    /**
     * A page load started; reload is true for the first page.
     */
    void onDataLoadStart(String key, boolean reload);

    /**
     * A page arrived.
     */
    void onDataLoaded(String key, boolean success, boolean hasMore, List totalItems, List newItems);

    /**
     * A load failed; end is true when the list shows the error instead of items.
     */
    void onDataLoadError(String key, boolean end, int code, String message);

    /**
     * A status page's button; true when handled.
     */
    boolean onViewPageEvent(ViewPage page, String event, String value);
}
