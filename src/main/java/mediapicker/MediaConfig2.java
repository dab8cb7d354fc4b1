/*
 * Build constants: package name, a debug flag and the build type.
 */
package mediapicker;

public final class MediaConfig2 {

  public static final String PACKAGE_NAME = "cn.quavatro.mediapicker";
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
}
