package app.view;

/**
 * View side of a page presenter: receives named data the presenter produced.
 */
public interface PageView {
    void onData(String key, Object data);
}
