/*
 * Shared tracker constants: event ids, SDK and report names, a preferences key, area and
 * environment codes, type levels and an unknown placeholder.
 */
package app.tracker2

object TrackerConstants {

    // ads
    const val ADS_EVENT_ID = 900012
    const val SDK_NAME = "adsdk"

    // log
    const val LOG_EVENT_ID = 100016
    const val REPORT_EVENT_NAME = "SRNReport"
    const val INIT_SP_KEY = "AERIAL_SP_KEY_INIT"

    // area
    const val AREA_CN = "cn"
    /**
     * This is the exact area string that EnvConfig2.forEnvAndArea tests to choose the Os configs.
     */
    const val AREA_OS = "os"
    const val AREA_CN_DEFAULT = "cn"
    const val AREA_OS_DEFAULT = "os"

    // env
    const val ENV_DEV = "dev"
    const val ENV_PREV = "prev"
    const val ENV_PROD = "prod"
    const val ENV_SAND = "sand"

    // type
    const val TYPE_NONE = 0
    const val TYPE_DEFAULT = 1
    const val TYPE_SECOND = 2
    const val TYPE_THIRD = 3

    const val UNKNOWN_VALUE = "Unknown"
}
