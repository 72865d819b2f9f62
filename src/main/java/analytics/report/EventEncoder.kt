/*
 * Wraps an event payload in the upload envelope, taking ids and names from the target and
 * attaching any dump as Base64.
 */
package analytics.report

import android.util.Base64
import org.json.JSONObject

fun encode(
    info: ReportTarget,
    uploadContent: Map<String, Any?>,
    msgId: String,
    dump: ByteArray? = null
): JSONObject {
    // If encoding fails, the stack trace is printed and the dump key is left out instead of
    // failing the whole event.
    val dumpBase64 = dump?.let {
        runCatching { Base64.encodeToString(it, Base64.DEFAULT) }
            .onFailure { e -> e.printStackTrace() }.getOrNull()
    }
    return JSONObject(
        buildMap {
            put("applicationId", info.serviceCode)
            put("applicationName", info.category)
            put("msgId", msgId)
            put(
                "eventTime",
                System.currentTimeMillis().div(1000).toString()
            )
            put("eventId", info.eventId)
            put("eventName", info.eventName)
            put("uploadContent", uploadContent)
            dumpBase64?.let { put("dump", it) }
        }
    )
}
