/*
 * Reports the type name of the active network under "network_type", read through
 * ConnectivityManager.activeNetworkInfo.
 */
package useragent

import android.content.Context
import android.net.ConnectivityManager
import app.tracker2.TrackLog
import com.landaren.aerial.processor.annotation.AerialPiece
import report2.InfoCollector

@AerialPiece(
    pieceName = "network_type"
)
class NetworkTypePiece : InfoCollector {
    override val name: String
        get() = "network_type"

    /** The active network's type (WIFI, MOBILE), none when offline. */
    override fun collectValue(context: Context): String? {
        var value: String? = null
        try {
            // Reading activeNetworkInfo without the network-state permission throws a
            // SecurityException, which the catch logs, so the result is null then too.
            value = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.activeNetworkInfo?.typeName
        } catch (e: Exception) {
            TrackLog.error("NetworkTypePiece failed for exception: ${e.message}")
        }
        return value
    }
}
