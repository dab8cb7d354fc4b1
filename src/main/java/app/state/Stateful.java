package app.state;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Something that writes its state into a map and reads it back, so a screen can be rebuilt after
 * the process or view was recreated.
 */
public interface Stateful {

    /**
     * Writes this object's state into data.
     *
     * @return true when something was written
     */
    boolean saveState(HashMap<String, Serializable> data);

    /**
     * Reads back a map written by saveState. Throws when the map does not hold the expected keys.
     */
    void restoreState(HashMap<String, Serializable> data) throws Exception;
}
