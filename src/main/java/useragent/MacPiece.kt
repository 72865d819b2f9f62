/*
 * Reports the hardware address of the interface named wlan0 as colon-separated lowercase hex under
 * "mac", or null when the interface or its address is unavailable.
 */
package useragent

import android.content.Context
import app.tracker2.TrackLog
import com.landaren.aerial.processor.annotation.AerialPiece
import java.net.NetworkInterface
import report2.InfoCollector

@AerialPiece(
    pieceName = "mac"
)
class MacPiece : InfoCollector {
    override val name: String
        get() = "mac"

    /** The Wi-Fi interface's hardware address, where the system shows it. */
    override fun collectValue(context: Context): String? {
        var value: String? = null
        try {
            // A negative byte such as -85 formats as "ab", because %02x treats a byte as unsigned.
            value = NetworkInterface.getByName("wlan0")?.hardwareAddress?.joinToString(":") { "%02x".format(it) }
        } catch (e: Exception) {
            TrackLog.error("MacPiece failed for exception: ${e.message}")
        }
        return value
    }
}
