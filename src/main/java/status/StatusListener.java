package status;

import app.menu.ViewPage;

/**
 * Receives the button events of a data view's status pages before the view handles them.
 */
public interface StatusListener {

    /**
     * @param event the page's action
     * @param value the action the page was last switched to show
     * @return true when handled, so the data view does not reload
     */
    boolean onStatusEvent(ViewPage page, String event, String value);
}
