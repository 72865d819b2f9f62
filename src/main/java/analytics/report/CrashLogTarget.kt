/*
 * Describes the crash log event, filed under the crash category and service code and posted to the
 * crashdump upload path.
 */
package analytics.report

class CrashLogTarget : ReportTarget {
    override val category: String = CATEGORY
    override val eventId: Int = EVENT_ID
    override val serviceCode: Int = SERVICE_CODE
    override val eventName: String = EVENT_NAME
    /**
     * Uses the same path as StartUpTarget; only the event id and name separate the two.
     */
    override val url: String
        get() = "${ReportTarget.ReportEnvironment.baseUrl}crashdump/dataUpload"

    companion object {
        private const val CATEGORY = ReportTarget.CRASH_CATEGORY
        private const val SERVICE_CODE = ReportTarget.CRASH_SERVICE_CODE
        private const val EVENT_ID = ReportTarget.CRASH_EVENT_ID
        private const val EVENT_NAME = ReportTarget.CRASH_EVENT_NAME
    }
}
