/*
 * Supplies the "ua" value for InfoCollector: the JVM's http.agent system property, or null when it
 * is unset or reading it throws, in which case the error message is logged.
 */
package useragent

import android.content.Context
import app.tracker2.TrackLog
import com.landaren.aerial.processor.annotation.AerialPiece
import report2.InfoCollector

@AerialPiece(
    pieceName = "ua"
)
class UserAgentPiece : InfoCollector {
    override val name: String
        get() = "ua"

    override fun collectValue(context: Context): String? {
        var value: String? = null
        try {
            value = System.getProperty("http.agent")
        } catch (e: Exception) {
            TrackLog.error("UserAgentPiece failed for exception: ${e.message}")
        }
        return value
    }
}
