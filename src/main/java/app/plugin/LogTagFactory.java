package app.plugin;

/**
 * Log tags of the plugin engine: one prefix, then the plugin or module name.
 */
public final class LogTagFactory {

    public static final String PREFIX = "AgilePlugin.";

    private LogTagFactory() {
    }

    public static String create(String name) {
        return PREFIX + name;
    }

    public static String createTag(String name) {
        return create(name);
    }

    public static String getTag(String name) {
        return create(name);
    }

    public static String tagFor(String name) {
        return create(name);
    }
}
