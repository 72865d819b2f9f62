/*
 * Fixed build constants for a release build, with debugging turned off.
 */
package app.oaid2;

public final class OaidBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.sample.platform.oaidkit";
  public static final String BUILD_TYPE = "release";
}
