/*
 * Holds fixed build flags and an external app package name as compile-time constants.
 */
package app.config5;

public final class AppConstants {
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String WEIBO_PACKAGE = "com.example.social.platform.weibo";
}
