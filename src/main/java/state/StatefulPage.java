package state;

import android.os.Bundle;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A screen whose state survives recreation through StateHelper: onSaveState writes it into a map
 * (and small values into the bundle), onRestoreState reads it back.
 */
public interface StatefulPage {

    /**
     * True when the last restoreState found saved state and onRestoreState accepted it.
     */
    boolean isStateRestored();

    boolean saveState(Bundle outState, String scope);

    void restoreState(Bundle savedInstanceState);

    /**
     * @return true when something was written
     */
    default boolean onSaveState(Bundle outState, HashMap<String, Serializable> data) {
        return saveState(outState, data);
    }

    /**
     * The same hook under the name most screens override.
     */
    default boolean saveState(Bundle outState, HashMap<String, Serializable> data) {
        return false;
    }

    /**
     * @return true when the state was taken back
     */
    default boolean onRestoreState(Bundle savedInstanceState, HashMap<String, Serializable> data) {
        return restoreState(savedInstanceState, data);
    }

    /**
     * The same hook under the name most screens override.
     */
    default boolean restoreState(Bundle savedInstanceState, HashMap<String, Serializable> data) {
        return false;
    }

    /**
     * Loads the page's data from scratch; StateHelper calls it when no saved state was taken back.
     */
    default void initData() {
        loadContent();
    }

    /**
     * The same hook under the name some screens override.
     */
    default void loadContent() {
    }

    /**
     * Asked by StateHelper.restoreState once the state is back or the data is loading, with the
     * restored map (empty when none); true keeps onPrepare from running.
     */
    default boolean interceptPrepare(Bundle args, HashMap<String, Serializable> data) {
        return onCustomBundleEvent(args, data);
    }

    /**
     * The same hook under the name some screens override.
     */
    default boolean onCustomBundleEvent(Bundle args, HashMap<String, Serializable> data) {
        return false;
    }

    /**
     * Readies the page for the user once its state is back or its data is loading.
     */
    default void onPrepare() {
        onPageReady();
    }

    /**
     * The same hook under the name some screens override.
     */
    default void onPageReady() {
    }

    /**
     * Asked on a back press; true consumes it.
     */
    default boolean interceptBack(Bundle args, HashMap<String, Serializable> data) {
        return onBundleEvent(args, data);
    }

    /**
     * The same hook under the name some screens override.
     */
    default boolean onBundleEvent(Bundle args, HashMap<String, Serializable> data) {
        return false;
    }
}
