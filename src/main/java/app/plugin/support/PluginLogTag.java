/*
 * Builds the bracketed log tags, such as WL_PLugin[TempFile], used by these support classes.
 */
package app.plugin.support;

public final class PluginLogTag {
    public static final String deprecatedTag = buildTag("Deprecated");

    /**
     * 生成插件日志tag
     */
    public static final String buildTag(String sub) {
        return "WL_PLugin[" + sub + "]";
    }
}
