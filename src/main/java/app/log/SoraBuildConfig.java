/*
 * Release build constants for the logging module: the build type, a debug flag set to false and a
 * package name.
 */
package app.log;

@SuppressWarnings("all")
public final class SoraBuildConfig {
  // Fields from build type: release
  public static final String BUILD_TYPE = "release";
  public static final boolean IS_DEBUG = false;
  public static final String SORA_LOG_PACKAGE = "com.landaren.sora.log";
}
