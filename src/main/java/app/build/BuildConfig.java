package app.build;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.landaren.sora.widget";
    public static final String BUILD_TYPE = "release";
    // The app's build flags: the mainland build, with the optional modules off.
    public static final boolean isOversea = false;
    public static final boolean block_wolf = false;
    public static final boolean default_pts = false;
    public static final boolean module_instantLaunch = false;
    public static final boolean module_settingRewardZeroNotice = false;
    public static final boolean module_popNotifications = false;
    public static final boolean module_fetchStorePageResource = true;
}
