/*
 * Describes the APM start event: the "apm" category, the shared APM service code, and the start
 * event id and name, posted to the APM upload path.
 */
package analytics.report

class ApmStartTarget : ReportTarget {
    override val category: String = CATEGORY
    override val eventId: Int = EVENT_ID
    override val serviceCode: Int = SERVICE_CODE
    override val eventName: String = EVENT_NAME
    /**
     * This is a getter, so the base URL is resolved again on each read and follows the current
     * build type and area.
     */
    override val url: String
        get() = "${ReportTarget.ReportEnvironment.baseUrl}apm/dataUpload"

    companion object {
        private const val CATEGORY = "apm"
        private const val SERVICE_CODE = ReportTarget.APM_SERVICE_CODE
        private const val EVENT_ID = ReportTarget.APM_START_EVENT_ID
        private const val EVENT_NAME = ReportTarget.APM_START_EVENT_NAME
    }
}
