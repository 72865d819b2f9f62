/*
 * Holds one report's string parameters together with its timestamp.
 */
package report

internal data class ReportAction(
        val params: Map<String, String>,
        val ts: Long) {
    override fun toString(): String {
        return "ReportAction(params=${params}, ts=$ts)"
    }
}
