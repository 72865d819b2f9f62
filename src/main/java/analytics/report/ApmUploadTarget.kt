/*
 * Describes the APM report event, which differs from ApmStartTarget only in its event id and name;
 * it shares the category, service code and upload path.
 */
package analytics.report

class ApmUploadTarget : ReportTarget {
    override val category: String = CATEGORY
    override val eventId: Int = EVENT_ID
    override val serviceCode: Int = SERVICE_CODE
    override val eventName: String = EVENT_NAME
    override val url: String
        get() = "${ReportTarget.ReportEnvironment.baseUrl}apm/dataUpload"

    companion object {
        private const val CATEGORY = "apm"
        private const val SERVICE_CODE = ReportTarget.APM_SERVICE_CODE
        /**
         * Together with the event name below, this is the only value that differs from
         * ApmStartTarget.
         */
        private const val EVENT_ID = ReportTarget.APM_REPORT_EVENT_ID
        private const val EVENT_NAME = ReportTarget.APM_REPORT_EVENT_NAME
    }
}
