package useragent

import android.content.Context
import android.telephony.TelephonyManager
import app.tracker2.TrackLog
import com.landaren.aerial.processor.annotation.AerialPiece
import report2.InfoCollector

@AerialPiece(
    pieceName = "deviceid"
)
class DeviceIdPiece : InfoCollector {
    override val name: String
        get() = "deviceid"

    /** The phone's own device id where the app may read it; without it DataCollector falls back to the OAID, then the ANDROID_ID. */
    override fun collectValue(context: Context): String? {
        var value: String? = null
        try {
            value = (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.deviceId
        } catch (e: Exception) {
            TrackLog.error("DeviceIdPiece failed for exception: ${e.message}")
        }
        return value
    }
}
