package callback;

import java.util.List;

/**
 * Receives the results of a DataPresenter's page loads. The presenter calls onLoadEvent,
 * onLoadSuccess, showEmptyState and onLoadError; the other names are the same events under the
 * names some hosts implement, reached through the defaults.
 */
public interface DataCallback {

    /**
     * A load started or some other progress note; state names the event.
     */
    default void onLoadEvent(String key, Object args) {
        onCurrentPage(key, args);
    }

    default void onCurrentPage(String key, Object args) {
    }

    /**
     * A page arrived.
     *
     * @param cleanItems true when earlier items were dropped (a refresh)
     * @param hasMore    whether another page can be loaded
     * @param totalItems every item loaded so far
     * @param newItems   the items of this page
     */
    default void onLoadSuccess(String key, boolean cleanItems, boolean hasMore, List totalItems, List newItems) {
        onDataLoaded(key, cleanItems, hasMore, totalItems, newItems);
    }

    default void onDataLoaded(String key, boolean cleanItems, boolean hasMore, List totalItems, List newItems) {
    }

    /**
     * The load found no (more) data.
     */
    default void showEmptyState(String key, boolean cleanItems) {
    }

    default void onLoadError(String key, boolean cleanItems, int code, String message) {
        onDataLoadError(key, cleanItems, code, message);
    }

    default void onDataLoadError(String key, boolean cleanItems, int code, String message) {
    }
}
