package vision.result;

import java.io.Serializable;
import java.util.Map;

/**
 * A temporary upload place handed out by the vision service: the url to send the file to with
 * method and headers; the same url then names the file for the vision calls.
 */
public class OssTempData implements Serializable {

    private String url;
    private String method;
    private Map<String, String> headers;

    public String getUrl() {
        return url;
    }

    /**
     * PUT when the service names none.
     */
    public String getMethod() {
        return method == null ? "PUT" : method;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
