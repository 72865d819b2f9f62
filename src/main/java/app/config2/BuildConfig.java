package app.config2;

@SuppressWarnings("ConstantConditions")
public final class BuildConfig {

  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.protocoloptimize";
  public static final String BUILD_TYPE = "release";

  public BuildConfig() {
  }
}
