package cn.quavatro.base.core.upload.bean;

/**
 * The status code and body text of an upload request.
 */
public class HttpResponse {

    private final int code;
    private final String body;

    public HttpResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }
}
