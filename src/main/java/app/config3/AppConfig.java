package app.config3;

import app.build.BuildConfig;

/**
 * Switches of this app flavour beside the build flags: the SDK gets the fixed zh-CN language, and
 * the debug panel (with the app's logging) is off.
 */
public final class AppConfig {
    public static final boolean isOversea = BuildConfig.isOversea;
    /** Starts on the pre-release test environment instead of production. */
    public static final boolean default_pts = BuildConfig.default_pts;
    /** Passes the stored language to the SDK instead of the fixed zh-CN. */
    public static final boolean FLAG_V = false;
    public static final boolean ENABLE_DEBUG_PANEL = false;

    private AppConfig() {
    }
}
