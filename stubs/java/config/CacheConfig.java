// Stand-in for the streaming SDK's constants (vendor plugin SDK, not rebuilt): cache folder names
// of the plugin updates and the result codes grouped by report level, read from the codes the
// update and install code sets (110/210/260/272 success, 120/220/270/273 final failure, 121 retry,
// 225 skip, 233 rollback, 271 patch turned whole-package update).
package config;

public final class CacheConfig {

    private CacheConfig() {
    }

    public static final String PLUGIN_UPDATE_DIR = "plugin_update";

    public static final String patchCacheDirName = "plugin_patch_cache";

    public static final String wholeCacheDirName = "plugin_whole_cache";

    public static final Integer[] errorCodes = {120, 220, 270, 273};

    public static final Integer[] warnCodes = {121, 225, 233, 271};

    /** Patch failures a whole package avoids: old plugin or patch file unreadable, patch md5 wrong. */
    public static final Integer[] PATCH_FAIL_ERROR_CODES = {-3101, -3102, -3103};
}
