package app.presenter;

import java.util.List;

import app.menu.ViewPage;

/**
 * Listener of a DataPresenter or data view. The presenter calls onNotify, onLoaded,
 * onLoadFinished and showError; the other names are the same events under the names some hosts
 * implement, reached through the defaults. A data view also asks it to send each page request
 * (onRequestData) and reports page state and status-page events.
 */
public interface DataListener {

    default void onNotify(String key, Object info) {
        onMessage(key, info);
    }

    default void onMessage(String key, Object info) {
    }

    /**
     * A page arrived; refresh is true when earlier items were dropped. A DataPresenter hands its
     * header items as the first list.
     */
    default void onLoaded(String key, boolean refresh, boolean hasNext, List totalItems, List newItems) {
        onDataLoaded(key, refresh, hasNext, totalItems, newItems);
    }

    default void onDataLoaded(String key, boolean refresh, boolean hasNext, List totalItems, List newItems) {
    }

    /**
     * Loading ended without data; noMore is true when nothing further can load.
     */
    default void onLoadFinished(String key, boolean noMore) {
        onEmptyResult(key, noMore);
    }

    default void onEmptyResult(String key, boolean noMore) {
    }

    default void showError(String key, boolean refresh, int code, String message) {
        onError(key, refresh, code, message);
    }

    default void onError(String key, boolean refresh, int code, String message) {
    }

    /**
     * Sends the request of one page through the presenter; override to change the url.
     */
    default void onRequestData(DataPresenter presenter, String url, boolean pull, int page, int pageSize, String serial) {
        loadWithSearch(presenter, url, pull, page, pageSize, serial);
    }

    default void loadWithSearch(DataPresenter presenter, String url, boolean pull, int page, int pageSize, String serial) {
        requestData(presenter, url, pull, page, pageSize, serial);
    }

    default void requestData(DataPresenter presenter, String url, boolean pull, int page, int pageSize, String serial) {
        presenter.request(url, pull, page, pageSize, serial);
    }

    /**
     * The data view changed state ("loading", "content", "empty", "error"); refresh is true when
     * a first-page load starts on an empty list and when one ends empty, not when items (or an
     * error under them) are shown.
     */
    default void onPageState(String state, boolean refresh) {
    }

    /**
     * An action of a status page; true when handled.
     */
    default boolean onStatusEvent(ViewPage page, String event, String value) {
        return false;
    }
}
