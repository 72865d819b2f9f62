package tracking

import android.os.Bundle

/**
 * Calls to track are no-ops, so any name and a null params are accepted.
 */
object EventTracker {

    // Events are accepted but not recorded anywhere.
    fun track(name: String, params:Bundle?) {
    }


}
