/*
 * Defines what each report target must supply: the category, service code, event id and name used
 * in the envelope, and the upload URL. The companion holds the shared codes and picks the base URL
 * from the build type and area on every read. Changing Params.App at runtime therefore moves later
 * reports to a different host.
 */
package analytics.report

import com.landaren.astrolabe.core.event.ServiceEnv
import com.landaren.astrolabe.core.Astrolabe
import com.landaren.astrolabe.core.common.Params
import com.landaren.zennorio.commonlib.utils.ApiUtils

interface ReportTarget {
    val category: String
    val eventId: Int
    val serviceCode: Int
    val eventName: String
    val url: String

    /**
     * The companion is named ReportEnvironment, so both ReportTarget.ReportEnvironment.baseUrl and
     * ReportTarget.CRASH_SERVICE_CODE reach it.
     */
    companion object ReportEnvironment {
        const val CRASH_SERVICE_CODE = 900001
        const val CRASH_CATEGORY = "mihoyosdk"
        const val CRASH_EVENT_ID = 100003
        const val CRASH_EVENT_NAME = "CrashLog"

        const val STARTUP_EVENT_ID = 100010
        const val STARTUP_EVENT_NAME = "StartUpReport"

        /**
         * The APM start and report events share service code 900007 and category "apm" but have
         * separate ids.
         */
        const val APM_START_EVENT_ID = 100013
        const val APM_START_EVENT_NAME = "APMStart"
        const val APM_SERVICE_CODE = 900007
        const val APM_CATEGORY = "apm"
        const val APM_REPORT_EVENT_ID = 100011
        const val APM_REPORT_EVENT_NAME = "APMReport"

        private const val DEV_BASE_URL = "https://devlog-upload.example/"
        private const val PROD_BASE_URL = "https://log-upload.example/"
        private const val OS_BASE_URL = "https://log-upload-os.example/"

        // Debug builds report to the dev service; otherwise the area picks the domestic or overseas one.
        fun resolveServiceEnv(): ServiceEnv = when {
            // Debug is checked first, so a debug build reaches DEV whatever its area.
            Params.App.compileType == Astrolabe.CompileType.DEBUG.value -> ServiceEnv.DEV
            // Only the exact lowercase "cn" selects PROD; any other area, including "CN", falls to
            // OS_PROD.
            Params.App.area == "cn" -> ServiceEnv.PROD
            else -> ServiceEnv.OS_PROD
        }

        /**
         * Each base URL ends with a slash, which the targets rely on when they append paths such
         * as apm/dataUpload.
         */
        val baseUrl: String
            // The host is this machine's, under the "cloud.api.base" setting; the path stays.
            get() = ApiUtils.onThisMachine(when (resolveServiceEnv()) {
                ServiceEnv.DEV -> DEV_BASE_URL
                ServiceEnv.PROD -> PROD_BASE_URL
                ServiceEnv.OS_PROD -> OS_BASE_URL
            })
    }
}
