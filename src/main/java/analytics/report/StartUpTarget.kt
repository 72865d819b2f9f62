/*
 * Describes the startup report event, sharing the crash category, service code and crashdump
 * upload path with CrashLogTarget.
 */
package analytics.report

class StartUpTarget : ReportTarget {
    override val category: String = CATEGORY
    override val eventId: Int = EVENT_ID
    override val serviceCode: Int = SERVICE_CODE
    override val eventName: String = EVENT_NAME
    override val url: String
        get() = "${ReportTarget.ReportEnvironment.baseUrl}crashdump/dataUpload"

    companion object {
        private const val CATEGORY = ReportTarget.CRASH_CATEGORY
        private const val SERVICE_CODE = ReportTarget.CRASH_SERVICE_CODE
        /**
         * This id is what separates a startup report from a crash log on the shared endpoint.
         */
        private const val EVENT_ID = ReportTarget.STARTUP_EVENT_ID
        private const val EVENT_NAME = ReportTarget.STARTUP_EVENT_NAME
    }
}
