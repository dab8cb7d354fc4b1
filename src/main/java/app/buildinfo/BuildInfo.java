package app.buildinfo;

/**
 * Information included to identify a build. These information can be used as
 * constants throughout your source code.
 */
public final class BuildInfo
{
	/**
	 * Identifier of the application.
	 */
	public static final String APPLICATION_ID = "com.alipay.android.apidgen";

	/**
	 * Build type.
	 */
	public static final String BUILD_TYPE = "release";

	/**
	 * Flavor of the build.
	 */
	public static final String FLAVOR = "generatorOnly";

	/**
	 * Version name of the build.
	 */
	public static final String VERSION_NAME = "3c95239-clean";

	/**
	 * <code>true</code> for a debug build.
	 */
	public static final boolean DEBUG = false;
}
