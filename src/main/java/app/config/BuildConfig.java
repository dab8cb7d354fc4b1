package app.config;

/**
 * 构建配置常量
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "cn.quavatro.social";
    public static final String BUILD_TYPE = "release";
}
