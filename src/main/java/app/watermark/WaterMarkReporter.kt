/*
 * Forwards watermark size reports to a record callback that other code supplies, and holds a
 * network interceptor for callers to read. Registering either one again replaces the one before
 * it.
 */
package app.watermark

import okhttp3.Interceptor

object WaterMarkReporter {

    private var comboToRecord: ((Map<String, Any>) -> Unit)? = null
    var netReportInterceptor: Interceptor? = null
        private set

    fun registerComboToRecord(callerComboToRecord: (Map<String, Any>) -> Unit) {
        comboToRecord = callerComboToRecord
    }

    fun registerNetReportInterceptor(callerNetReportInterceptor: Interceptor) {
        netReportInterceptor = callerNetReportInterceptor
    }

    fun reportWaterMarkSize(physicsWidth: Int, physicsHeight: Int, runtimeWidth: Int, runtimeHeight: Int) {
        // With no callback registered, the report is silently dropped. Each report is a new map
        // tagged with the module name water-mark.
        comboToRecord?.invoke(
            mutableMapOf<String, Any>().apply {
                put("module", "water-mark")
                put("physics_width", physicsWidth)
                put("physics_height", physicsHeight)
                put("runtime_width", runtimeWidth)
                put("runtime_height", runtimeHeight)
            }
        )
    }
}
