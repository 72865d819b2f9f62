/*
 * Fixed release build constants for the commlib module, with debugging disabled.
 */
package sdk.commlib;

public final class CommlibBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.sample.sora.commlib";
  public static final String BUILD_TYPE = "release";
}
