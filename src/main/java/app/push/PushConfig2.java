/*
 * Compile-time push settings: platform package prefix, build type, debug switch.
 */
package app.push;

/**
 * 推送模块构建配置常量。
 */
public final class PushConfig2 {

    public static final String PUSH_PACKAGE = "cn.quavatro.push";

    public static final String BUILD_TYPE = "release";

    public static final boolean DEBUG = false;
}
