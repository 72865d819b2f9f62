/*
 * Holds two shared date formatters pinned to GMT: an ISO-style pattern with a literal Z suffix,
 * and a slash-separated pattern used for log times.
 */
package app.db

import java.text.SimpleDateFormat
import java.util.TimeZone

object DateFormats {
    private val ISO_FORMAT: SimpleDateFormat = run {
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        // With GMT pinned, the literal 'Z' in the ISO pattern matches the zone the time is
        // actually formatted in.
        format.timeZone = TimeZone.getTimeZone("GMT")
        format
    }

    private val LOG_FORMAT: SimpleDateFormat = run {
        val format = SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS")
        format.timeZone = TimeZone.getTimeZone("GMT")
        format
    }

    val isoFormat: SimpleDateFormat
        get() = ISO_FORMAT

    val logFormat: SimpleDateFormat
        get() = LOG_FORMAT
}
