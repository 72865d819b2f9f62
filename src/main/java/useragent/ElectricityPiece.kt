/*
 * Reports the battery level under "electricityData" as the decimal text of BatteryManager's
 * capacity property, so a capacity of 87 becomes "87".
 */
package useragent

import android.content.Context
import android.os.BatteryManager
import app.tracker2.TrackLog
import com.landaren.aerial.processor.annotation.AerialPiece
import report2.InfoCollector

@AerialPiece(
    pieceName = "electricityData"
)
class ElectricityPiece : InfoCollector {
    override val name: String
        get() = "electricityData"

    /** The battery's charge in percent. */
    override fun collectValue(context: Context): String? {
        // Stays null when the service is missing, is not a BatteryManager, or the read throws; the
        // error is logged, not thrown.
        var value: String? = null
        try {
            value = (context.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager)?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)?.toString()
        } catch (e: Exception) {
            TrackLog.error("ElectricityPiece failed for exception: ${e.message}")
        }
        return value
    }
}
