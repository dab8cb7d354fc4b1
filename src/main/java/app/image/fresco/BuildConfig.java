package app.image.fresco;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "cn.quavatro.image.engine.fresco";
    public static final String BUILD_TYPE = "release";
}
