// Stand-in for the plugin engine's debug switch (the vendor's plugin loader is not rebuilt): off
// until the host turns it on.
package util;

public final class DebugMode {

    private static volatile boolean enabled = false;

    private DebugMode() {
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
