/*
 * Stores ReportAction entries in insertion order until clear empties them, and forEachReport
 * visits them in that same order.
 */
package report

internal class ReportBuffer {
    private val reports = ArrayList<ReportAction>()

    fun clear() = reports.clear()

    fun forEachReport(action: (ReportAction) -> Unit) {
        reports.forEach(action)
    }

    fun addReport(params: Map<String, String>, timestamp: Long) {
        reports.add(ReportAction(params, timestamp))
    }
}
