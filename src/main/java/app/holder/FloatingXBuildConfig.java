/*
 * Release build constants for this module: the build type, a debug flag set to false and a package
 * name string.
 */
package app.holder;

@SuppressWarnings("all")
public final class FloatingXBuildConfig {
  // Fields from build type: release
  public static final String BUILD_TYPE = "release";
  public static final boolean IS_DEBUG = false;
  public static final String FLOATINGX_PACKAGE = "com.petterp.floatingx";
}
