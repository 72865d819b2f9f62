package app.config3;

/**
 * Build-time switches of this app flavour (the mainland release): no oversea build, production
 * environment by default, the fixed zh-CN language for the SDK, and no debug panel.
 */
public final class AppConfig {
    public static final boolean isOversea = BuildConfig.isOversea;
    /** Starts on the pre-release test environment instead of production. */
    public static final boolean default_pts = false;
    /** Passes the stored language to the SDK instead of the fixed zh-CN. */
    public static final boolean FLAG_V = false;
    public static final boolean ENABLE_DEBUG_PANEL = false;

    private AppConfig() {
    }
}
