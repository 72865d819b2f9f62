package app.config3;

/**
 * Flavour constants of this build: the mainland flavour.
 */
public final class BuildConfig {
    public static final boolean isOversea = false;

    private BuildConfig() {
    }
}
