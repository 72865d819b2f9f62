// Stand-in for the plugin engine's execution switch (the vendor's plugin loader is not rebuilt):
// installs run on the engine's own thread unless runSync is set.
package config;

public final class ExecutionConfig {

    private ExecutionConfig() {
    }

    public static volatile boolean runSync = false;
}
