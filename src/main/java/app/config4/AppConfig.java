/*
 * Compile-time build flags: debugging off, a release build type, and the QQ platform package name.
 */
package app.config4;

public final class AppConfig {

    public final static boolean DEBUG = false;

    public static final String BUILD_TYPE = "release";

    public static final String QQ_PLATFORM_PACKAGE = "cn.quavatro.social.platform.qq";

}
