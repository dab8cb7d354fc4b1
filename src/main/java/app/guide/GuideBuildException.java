/*
 * Unchecked exception for a failed guide build. Its message is always the fixed prefix plus a
 * detail, and the detail defaults to "General error." when none is given.
 */
package app.guide;

/**
 * GuideFragment构建失败抛出这个异常
 */
public class GuideBuildException extends RuntimeException {
    private static final long serialVersionUID = 6208777692136933357L;

    public GuideBuildException() {
        super();
        mDetailMessage = "General error.";
    }

    @Override
    public String getMessage() {
        return "Build GuideFragment failed: " + mDetailMessage;
    }

    public GuideBuildException(String message) {
        super();
        mDetailMessage = message;
    }

    private final String mDetailMessage;

}
