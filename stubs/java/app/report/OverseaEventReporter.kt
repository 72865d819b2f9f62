// Stand-in for the oversea builds' analytics event service (an outside analytics SDK, not part of
// this build). logEvent only writes the event to the app log, so the callers run.
package app.report

import android.os.Bundle
import app.log.Logger

object OverseaEventReporter {

    fun logEvent(name: String, params: Bundle?) {
        Logger.debug("oversea event $name ${params ?: ""}")
    }
}
