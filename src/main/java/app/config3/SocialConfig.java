/*
 * Holds compile-time constants for the build type, debug flag and one package name.
 */
package app.config3;

public final class SocialConfig {

    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;

    public static final String ALIPAY_PACKAGE_NAME = "cn.quavatro.social.platform.alipay";

}
